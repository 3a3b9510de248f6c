package com.lanrelia.verse.browser.impl.search

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Lays the quick-input chips out in one horizontal row. */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false)
