/*
 * States of a catalog app; only UPDATE_AVAILABLE shows the row dot.
 */
package com.dorrarix.toolbox.ui

enum class AppStatus {
    NOT_INSTALLED,
    UPDATE_AVAILABLE,
    UP_TO_DATE,
}
