// Stand-in for splitties-toast: toast(..) and createToast(..) on a Context or Fragment, through android.widget.Toast.
package splitties.toast

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

@JvmName("makeToast")
fun createToast(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)

fun Context.createToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast = createToast(this, text, duration)

fun Context.toast(msg: CharSequence) = createToast(msg, Toast.LENGTH_SHORT).show()

fun Fragment.toast(msg: CharSequence) = requireContext().toast(msg)
