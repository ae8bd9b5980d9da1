/*
 * Keeps the uninstall screen's list of user apps as a StateFlow that starts as Loading, becomes
 * Loaded once a background package query finishes, and is replaced each time a package's selection
 * is toggled. load runs from init and on reload, while toggle and selectedPackages act only on a
 * Loaded state, so until the first query finishes they do nothing or return an empty list.
 */
package com.dorrarix.toolbox.ui

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UninstallViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow<UninstallState>(UninstallState.Loading)
    val state: StateFlow<UninstallState> = _state

    init { load() }

    /**
     * Sets Loading at once, then publishes the result back on the main dispatcher, and overlapping
     * calls each launch their own query.
     */
    fun load() {
        _state.value = UninstallState.Loading
        viewModelScope.launch {
            val apps = withContext(Dispatchers.IO) { queryUserApps() }
            _state.value = UninstallState.Loaded(apps)
        }
    }

    fun reload() = load()

    /**
     * Builds a new list and Loaded copy instead of mutating, so collectors see a new value, and an
     * unknown package leaves every app unchanged.
     */
    fun toggle(packageName: String) {
        val current = _state.value
        if (current is UninstallState.Loaded) {
            val updated = current.apps.map {
                if (it.packageName == packageName) it.copy(selected = !it.selected) else it
            }
            _state.value = current.copy(apps = updated)
        }
    }

    fun selectedPackages(): List<String> {
        val current = _state.value
        return if (current is UninstallState.Loaded) {
            current.apps.filter { it.selected }.map { it.packageName }
        } else {
            emptyList()
        }
    }

    // Lists user-installed apps (excluding this app and system or updated system apps), sorted by label.
    private fun queryUserApps(): List<InstalledApp> {
        val context = getApplication<Application>()
        val pm = context.packageManager
        val ownPackage = context.packageName

        // Both system flags are checked, so preinstalled apps stay out even after updates, and
        // lowercasing labels puts "alpha" before "Beta".
        return pm.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { info ->
                info.packageName != ownPackage &&
                (info.flags and ApplicationInfo.FLAG_SYSTEM) == 0 &&
                (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            }
            .map { info ->
                InstalledApp(
                    packageName = info.packageName,
                    label = pm.getApplicationLabel(info).toString()
                )
            }
            .sortedBy { it.label.lowercase() }
    }
}
