package auth

/** The signed-in user, as the login server returns it. */
class UserModel(val schoolId: Int, val username: String, val name: String)
