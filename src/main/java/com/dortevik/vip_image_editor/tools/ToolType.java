/*
 * Names six editor tools: brush, text, undo, crop, emoji and sticker.
 */
package com.dortevik.vip_image_editor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    UNDO,
    CROP,
    EMOJI,
    STICKER
}
