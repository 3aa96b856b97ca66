/*
 * Holds one queued report attachment: its owning user and report, its media type and the URI of
 * the file to upload.
 */
package com.dortevik.report

class ReportMediaBean {
    var id:String?=null
    var userId:String?=null
    var reportId:String?=null
    var mediaType:String?=null
    var mediaUri:String?=null
    constructor()

    constructor(userId: String, reportId: String, mediaType: String, mediaUri: String) {
        this.userId = userId
        this.reportId = reportId
        this.mediaType = mediaType
        this.mediaUri = mediaUri
    }

}
