/*
 * Answers API-level checks against the running device's SDK_INT. Each lessThen method is a strict
 * "below" test and each matching Plus method is "at or above", so lessThenM, lessThenN, lessThenO
 * and lessThenP always return the opposite of isMarshmallowPlus, isNougatPlus, isOreoPlus and
 * isPiePlus.
 */
package com.fentatix.colorcallflash.utils

import android.os.Build

class SdkHelper {

    companion object{

        /**
         * Strict comparison: on a device running exactly M this returns false while
         * isMarshmallowPlus returns true.
         */
        fun lessThenM(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        }

        fun lessThenN(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        }

        fun lessThenO(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        }

        fun lessThenP(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        }

        fun isMarshmallowPlus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        fun isNougatPlus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        }

        fun isNougatMR1Plus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
        }

        fun isOreoPlus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        fun isOreoMr1Plus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
        }

        fun isPiePlus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        }

        fun isQPlus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }
    }

}
