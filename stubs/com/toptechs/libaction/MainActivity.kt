// Stand-in for libaction (com.toptechs.libaction.MainActivity, not served): the library's own activity, which the code
// only names as a class (to ask whether it is in the activity stack). Nothing in the app starts it.
package com.toptechs.libaction

import android.app.Activity

class MainActivity : Activity()
