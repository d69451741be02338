/*
 * A marker with no members; MVPHandler proxies the view interface that extends it.
 */
package com.elravo.android.mvp.ui

interface MVPView
