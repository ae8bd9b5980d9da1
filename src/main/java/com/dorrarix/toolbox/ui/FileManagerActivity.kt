package com.dorrarix.toolbox.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorrarix.toolbox.R
import com.dorrarix.toolbox.databinding.ActivityFileManagerBinding

/** 파일 관리자 화면: FileFragment 하나를 담는다. */
class FileManagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityFileManagerBinding.inflate(layoutInflater).root)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.file_container, FileFragment())
                .commit()
        }
    }
}
