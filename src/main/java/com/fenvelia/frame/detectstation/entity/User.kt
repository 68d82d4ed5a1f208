/*
 * Holds a user's role, name, contact, identifiers and token as strings.
 */
package com.fenvelia.frame.detectstation.entity

class User {
    var roleCode = ""
    var name = ""
    var roleName = ""
    var tel = ""
    var id = ""
    var account = ""
    var token = ""
}
