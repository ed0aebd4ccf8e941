package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the start screen.
 */
open class BaseActivity : AppCompatActivity()
