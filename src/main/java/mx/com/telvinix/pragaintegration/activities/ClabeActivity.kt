/*
 * Shows a screenshot-protected keypad screen for entering an 18-digit clabe. Digit buttons append
 * to the clabe field and mirror it in binding.clabe, and the delete key removes the last digit.
 * Accept returns the text as the "clabe" extra with RESULT_OK only at 18 characters and otherwise
 * shows an error dialog. Cancel returns RESULT_CANCELED. Back is ignored, so accept or cancel is
 * the only way out.
 */
package mx.com.telvinix.pragaintegration.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import binding.ActivityClabeBinding
import mx.com.telvinix.pragaintegration.R
import praga.helpers.PragaUtils

class ClabeActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivityClabeBinding

    private var clabe = ""

    override fun onClick(view: View?) {
        PragaUtils.logDebug("clabe.len ${clabe.length}")
        // At most 18 digits, the length confirm accepts; a 19th would not fit in a Long.
        if (clabe.length < 18) {
            if ((clabe + (view as Button).text).toLong() >= 0) {
                // The cast on the line above smart-casts view to Button, so text here is the
                // pressed digit.
                clabe += view.text
                binding.clabe.text = clabe
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the entered digits out of screenshots and the recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        binding = ActivityClabeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws if the theme provides no action bar.
        supportActionBar!!.hide()
        init()
    }

    /**
     * Ignora el botón de regreso
     */
    override fun onBackPressed() {

    }

    private fun init() {
        // One Intent is shared by every accept press; it is only returned once the length check
        // passes.
        val resultIntent = Intent()
        binding.keypad.digit0Button.setOnClickListener(this)
        binding.keypad.digit1Button.setOnClickListener(this)
        binding.keypad.digit2Button.setOnClickListener(this)
        binding.keypad.digit3Button.setOnClickListener(this)
        binding.keypad.digit4Button.setOnClickListener(this)
        binding.keypad.digit5Button.setOnClickListener(this)
        binding.keypad.digit6Button.setOnClickListener(this)
        binding.keypad.digit7Button.setOnClickListener(this)
        binding.keypad.digit8Button.setOnClickListener(this)
        binding.keypad.digit9Button.setOnClickListener(this)
        binding.keypad.deleteImage.setOnClickListener { v -> deleteLastDigit(v) }
        binding.keypad.btnAccept.setOnClickListener { v -> confirm(resultIntent, v) }
        binding.keypad.btnCancel.setOnClickListener { v -> cancel(v) }
    }

    private fun deleteLastDigit(v: View) {
        if (clabe.length > 0) {
            clabe = clabe.substring(0, clabe.length - 1)
            binding.clabe.setText(clabe)
        }
    }

    private fun cancel(v: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun confirm(resultIntent: Intent, v: View) {
        // Checks the displayed text rather than clabe, which works because onClick and
        // deleteLastDigit update both together. For example, 17 digits shows the error and 18
        // finishes.
        if (binding.clabe.text.length == 18) {
            // The text is a CharSequence, so it is stored as a CharSequence extra, not a String.
            resultIntent.putExtra("clabe", binding.clabe.text)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            showErrorDialog(getString(R.string.p_alert_input_clabe))
        }
    }

    /**
     * showErrorDialog
     * Muestra un diálogo de error con el mensaje indicado
     */
    private fun showErrorDialog(
        message: String
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Not cancelable, so only the accept button closes the dialog.
        builder.setCancelable(false)
        builder.setTitle(getString(R.string._p_label_error_))
        builder.setMessage(message)
        builder.setPositiveButton(R.string._p_buttonAccept) { dialog, which ->
            dismissDialog(
                dialog,
                which
            )
        }
        // Skips showing the dialog once the activity is finishing, so no window is attached to an
        // activity that is going away.
        if (!isFinishing) {
            builder.show()
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
