// Stand-in for the sign-in service (outside this program): nobody is signed in, so the user id
// is empty.
package account

object AccountService {
    fun userId(): String = ""
}
