package com.dortevik.chat.matisse;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the Matisse picker. The picker stand-in (stubs/) lets the system's
 * document picker draw the thumbnails, so its ImageEngine asks for no loading methods.
 */
public class Glide4Engine implements ImageEngine {
}
