/*
 * Holds the main screen state for an app catalog. It fetches the catalog through the application's
 * repository and rates each entry against the installed package's version code. The result is
 * published as a StateFlow. The last fetched catalog is kept so install states can be recomputed
 * without refetching. Downloads write per-item progress into the Loaded state. On failure they
 * post a one-shot message that the UI clears with consumeEvent. On success they count the install
 * and hand the file to the installer.
 */
package com.dorrarix.toolbox.ui

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorrarix.toolbox.ToolboxApplication
import com.dorrarix.toolbox.data.AppCatalog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 메인 화면 상태 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val app: ToolboxApplication get() = getApplication()

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState

    /** 1회성 메시지 */
    private val _events = MutableStateFlow<String?>(null)
    /**
     * The message stays set until consumeEvent resets it to null; because this is a StateFlow, the
     * same text set twice in a row is not emitted again.
     */
    val events: StateFlow<String?> = _events

    /**
     * Stays null until a fetch succeeds; a later failed fetch keeps the previous catalog.
     */
    private var catalog: AppCatalog? = null

    init {
        loadCatalog()
    }

    /** 카탈로그를 불러온다 */
    fun loadCatalog() {
        // Set before the coroutine starts, so the UI leaves any Error or Loaded state at once.
        _uiState.value = UiState.Loading
        viewModelScope.launch {
            app.catalogRepository.fetchCatalog()
                .onSuccess { fetched ->
                    catalog = fetched
                    _uiState.value = UiState.Loaded(fetched.updatedAt, buildItems(fetched))
                }
                .onFailure { error ->
                    _uiState.value = UiState.Error(error.message ?: "알 수 없는 오류")
                }
        }
    }

    /** 설치 상태만 다시 계산한다 */
    fun refreshInstallStates() {
        // Does nothing before the first successful fetch, or while the state is Loading or Error.
        val current = catalog ?: return
        if (_uiState.value is UiState.Loaded) {
            _uiState.value = UiState.Loaded(current.updatedAt, buildItems(current))
        }
    }

    /**
     * 앱을 받아서 설치 화면을 띄운다.
     */
    fun downloadAndInstall(item: AppItem) {
        viewModelScope.launch {
            // 0 marks the item as downloading before the first callback arrives; the null below
            // clears it whether or not the download succeeded.
            setProgress(item.app.id, 0)
            val file = app.apkInstaller.download(app, item.app.id, item.app.apkUrl) { percent ->
                setProgress(item.app.id, percent)
            }
            setProgress(item.app.id, null)

            if (file == null) {
                _events.value = "${item.app.name} 다운로드에 실패했습니다"
            } else {
                // The install is counted once the file exists, before install is called.
                app.catalogRepository.countInstall(item.app.id)
                app.apkInstaller.install(app, file)
            }
        }
    }

    fun consumeEvent() {
        _events.value = null
    }

    private fun setProgress(appId: String, percent: Int?) {
        // Progress is dropped when the state is not Loaded, for example after a reload started
        // mid-download.
        val loaded = _uiState.value as? UiState.Loaded ?: return
        val updated = loaded.items.map { item ->
            if (item.app.id != appId) item else item.copy(downloadProgress = percent)
        }
        _uiState.value = loaded.copy(items = updated)
    }

    private fun buildItems(catalog: AppCatalog): List<AppItem> {
        val pm = app.packageManager
        val myPackage = app.packageName
        return catalog.apps.map { entry ->
            val installed = installedInfo(pm, entry.packageName)
            val status = when {
                installed == null -> AppStatus.NOT_INSTALLED
                // Example: catalog code 12 against installed 10 gives UPDATE_AVAILABLE; installed
                // 12 or 13 gives UP_TO_DATE.
                entry.versionCode > installed.second -> AppStatus.UPDATE_AVAILABLE
                else -> AppStatus.UP_TO_DATE
            }
            AppItem(
                app = entry,
                installedVersionName = installed?.first,
                installedVersionCode = installed?.second,
                status = status,
                isSelf = entry.packageName == myPackage,
                downloadProgress = null,
            )
        }
    }

    /** 설치된 앱의 (버전명, 버전코드)를 조회한다. 설치 안 됐으면 null. */
    private fun installedInfo(pm: PackageManager, packageName: String): Pair<String, Long>? {
        // A blank package name counts as not installed, without querying PackageManager.
        if (packageName.isBlank()) return null
        return try {
            // A missing versionName becomes an empty string; the version code is read as a Long
            // through PackageInfoCompat.
            val info = pm.getPackageInfo(packageName, 0)
            (info.versionName ?: "") to PackageInfoCompat.getLongVersionCode(info)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
