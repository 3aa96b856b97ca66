/*
 * Mutable record of one feed entry, with a row id, user id, feed id, title and image URI, all held
 * as nullable strings.
 */
package com.dortevik.feeds

class FeedBean {

    var id: String? = null
    var userId: String? = null
    var feedId: String? = null
    var feedTitle: String? = null
    var imageUri: String? = null

    constructor() {}

    constructor(userId: String, feedId: String, feedTitle: String, imageUri: String) {
        this.userId = userId
        this.feedId = feedId
        this.feedTitle = feedTitle
        this.imageUri = imageUri
    }

}
