package com.fenvelia.frame.detectstation.entity

/**
 * The reply envelope; tests treat a body with "code":0 as a good reply.
 */
class Response {
    var code = 0
    var message = ""
    /**
     * The reply's data object or array as JSON text, parsed again by each caller.
     */
    var data = ""
}
