// Stand-in for Matisse (no served version). The picker stand-in hands the choice to the system's
// document picker, which draws its own thumbnails, so an image engine has nothing to load here.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
