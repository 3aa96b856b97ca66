package com.dortevik.report

import android.net.Uri

/**
 * One voice clip recorded for a report: the file, whether it is playing now, and its length as the
 * timer showed it when the recording stopped.
 */
class VoiceBean(val uri: Uri, var isPlaying: Boolean, val time: String)
