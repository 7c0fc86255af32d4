/*
 * Inflates the subclass layout, builds its binding by reflection, then calls the status-bar, view
 * and data hooks in that order.
 */
package com.androidx.lv.base.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidx.lv.base.utils.SpUtils
import java.lang.reflect.ParameterizedType

/** Shows getLayoutId()'s layout, binds it as B, then runs the init steps. */
abstract class BaseActivity<B : Any> : AppCompatActivity() {

    lateinit var binding: B

    abstract fun getLayoutId(): Int

    open fun initStatusBar() {}

    abstract fun initView()

    abstract fun initData()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any hook runs, so the hooks can use SpUtils.getInstance().
        SpUtils.appContext = applicationContext
        val root = layoutInflater.inflate(getLayoutId(), null)
        setContentView(root)
        // B is read from the direct superclass's type argument, so a subclass must extend this
        // class with a concrete binding class that has a View constructor, or the cast or
        // getConstructor throws.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<B>
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        initStatusBar()
        initView()
        initData()
    }
}
