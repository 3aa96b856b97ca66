package com.dortevik.chat.matisse;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the media picker of the report screen. The picker (stubs/) shows the
 * system's document picker, which draws its own thumbnails, so the engine has no member to fill.
 */
public class Glide4Engine implements ImageEngine {
}
