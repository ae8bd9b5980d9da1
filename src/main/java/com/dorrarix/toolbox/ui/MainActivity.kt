/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing, not
 * replacing, so each fragment keeps its view while another tab is visible. On first launch all
 * five are added under fixed tags with only catalog shown. After recreation they are found again
 * by those tags, and the visible one becomes active. tabs links each tab label to its fragment:
 * selectTab swaps visibility and highlightTabs restyles the labels. activeFragment must always
 * point at the shown fragment, because the next switch hides exactly that one.
 */
package com.dorrarix.toolbox.ui

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorrarix.toolbox.R
import com.dorrarix.toolbox.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var catalogFragment: Fragment
    private lateinit var ebookFragment: Fragment
    private lateinit var uninstallFragment: Fragment
    private lateinit var contactFragment: Fragment
    private lateinit var helpFragment: Fragment
    /**
     * The fragment currently shown; selectTab hides this one before showing the target.
     */
    private lateinit var activeFragment: Fragment
    /**
     * Tab label to fragment; its keys are both the click targets and the set of labels
     * highlightTabs restyles.
     */
    private lateinit var tabs: Map<TextView, Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val fm = supportFragmentManager

        // With saved state the fragment manager has already restored the fragments under their
        // tags, so creating new ones here would stack duplicates in the container.
        if (savedInstanceState != null) {
            // 화면 회전 등으로 복원 — FM이 자동 재생성한 Fragment 재사용
            catalogFragment = fm.findFragmentByTag("catalog")!!
            ebookFragment = fm.findFragmentByTag("ebook")!!
            uninstallFragment = fm.findFragmentByTag("uninstall")!!
            contactFragment = fm.findFragmentByTag("contact")!!
            helpFragment = fm.findFragmentByTag("help")!!
            // The first non-hidden fragment in this list order becomes active; if none is visible,
            // catalog is used.
            activeFragment = listOf(catalogFragment, ebookFragment, uninstallFragment, contactFragment, helpFragment)
                .firstOrNull { !it.isHidden } ?: catalogFragment
        } else {
            // 최초 실행 — catalog 외의 Fragment는 hide 상태로 추가
            catalogFragment = CatalogFragment()
            ebookFragment = EbookFragment()
            uninstallFragment = UninstallFragment()
            contactFragment = ContactFragment()
            helpFragment = HelpFragment()

            // All five are added in one transaction, and catalog is the only one not hidden.
            // commitNow applies it synchronously, so the fragments are attached before the tab map
            // and highlight below run.
            fm.beginTransaction()
                .add(R.id.fragment_container, helpFragment, "help").hide(helpFragment)
                .add(R.id.fragment_container, contactFragment, "contact").hide(contactFragment)
                .add(R.id.fragment_container, uninstallFragment, "uninstall").hide(uninstallFragment)
                .add(R.id.fragment_container, ebookFragment, "ebook").hide(ebookFragment)
                .add(R.id.fragment_container, catalogFragment, "catalog")
                .commitNow()
            activeFragment = catalogFragment
        }

        tabs = mapOf(
            binding.tabCatalog to catalogFragment,
            binding.tabEbook to ebookFragment,
            binding.tabUninstall to uninstallFragment,
            binding.tabContact to contactFragment,
            binding.tabHelp to helpFragment
        )

        // Each listener captures its own tab, so selectTab receives the label that was tapped.
        for (tab in tabs.keys) {
            tab.setOnClickListener { selectTab(tab) }
        }

        // 초기 탭 하이라이트 (활성 Fragment에 대응하는 탭)
        tabs.entries.firstOrNull { it.value === activeFragment }?.key?.let { highlightTabs(it) }
    }

    /**
     * Example: with catalog active, tapping the ebook tab hides catalog, shows ebook and makes
     * ebook active. Tapping the already active tab skips the transaction but still refreshes the
     * highlight. An unmapped view returns without changes.
     */
    private fun selectTab(tab: TextView) {
        val target = tabs[tab] ?: return
        if (target !== activeFragment) {
            supportFragmentManager.beginTransaction()
                .hide(activeFragment)
                .show(target)
                .commitNow()
            // This is set only after the commit, so the next switch hides the fragment that is now
            // shown.
            activeFragment = target
        }
        highlightTabs(tab)
    }

    /**
     * Every tab is restyled, not just the old and new ones, so exactly the selected label ends up
     * bold in the accent color and all others normal.
     */
    private fun highlightTabs(selected: TextView) {
        for (tab in tabs.keys) {
            val isSelected = tab === selected
            tab.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isSelected) R.color.toss_blue else R.color.text_secondary
                )
            )
            tab.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
