package com.caldazo.todo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.common.ViewModelFactory
import com.caldazo.todo.ui.home.HomeActivity
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.walkr.idleMainUntil
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.dayText
import data.DataSource
import datasource.LocalDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.Date

/** The app's data source, as its view models get it. */
fun dataSource(): DataSource = ViewModelFactory(LocalDataSource(AppDatabase.instance())).create(TodoViewModel::class.java).repository()

/** Puts a few todos in through the app's data source, as the app's own screens do. */
fun seedTodos() {
    val src = dataSource()
    val work = Book(src.insertBook(Book(name = "Work")))
    val home = Book(src.insertBook(Book(name = "Home", color = 0xFF43A047.toInt())))
    val urgent = Tag(src.insertTag(Tag(name = "urgent")))
    src.insertTodo(TodoBean(work, listOf(urgent), listOf(Todo(title = "outline"))).apply { title = "write"; planTime = Date() })
    // complete: it counts on the day it was completed, not on its plan day
    src.insertTodo(TodoBean(home).apply {
        title = "sent"; state = Todo.STATE_COMPLETE; planTime = addDays(-3, Date()); completeTime = Date()
    })
}

/** The view of the page [position] of the pager [pagerId], once its fragment has built it. */
fun page(activity: FragmentActivity, pagerId: Int, position: Int = 1024): ViewGroup? =
    (activity.supportFragmentManager.findFragmentByTag("android:switcher:$pagerId:$position")?.view as ViewGroup?)
        ?.takeIf { texts(it, R.id.item_date).isNotEmpty() }

/**
 * True once both pagers show their current page and every page fragment has built its view. BaseAsyncFragment
 * builds them on Dispatchers.Default; a build still running when a test ends meets Robolectric's reset of static
 * state (the default LocaleList among it), fails, and the failure lands on the main looper of the next test.
 */
fun pagesBuilt(activity: FragmentActivity): Boolean =
    page(activity, R.id.week_pager) != null && page(activity, R.id.month_pager) != null &&
        activity.supportFragmentManager.fragments.all { (it.view as ViewGroup?)?.childCount == 1 }

/** Starts HomeActivity and waits until its pages are built. */
fun startHome(): ActivityController<HomeActivity> =
    Robolectric.buildActivity(HomeActivity::class.java).setup().also { home -> idleMainUntil { pagesBuilt(home.get()) } }

/** The views shown under [view] that [test] accepts, in tree order. */
fun shown(view: View, test: (View) -> Boolean): List<View> = if (!view.isShown) emptyList() else
    listOf(view).filter(test) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it), test) } } ?: emptyList())

/** Texts of the views shown under [view] (with the id [id], if given), in tree order. */
fun texts(view: View, id: Int = 0): List<String> =
    shown(view) { it is TextView && (id == 0 || it.id == id) && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

/**
 * The README's start: HomeActivity as Android starts it, from the launcher intent of the manifest, with two
 * todos put in first; saves target/screenshots/start.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppTest {

    @Test
    fun startShowsTheTodosOnTheWeekAndMonthPages() {
        seedTodos()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get() as FragmentActivity
        idleMainUntil { pagesBuilt(activity) }
        val week = page(activity, R.id.week_pager)!!
        val month = page(activity, R.id.month_pager)!!

        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${type.simpleName} (screenshot: $file)")
        println("week:  " + texts(week).joinToString(" "))
        println("month: " + texts(month).joinToString(" "))

        // both todos count on today, the complete one on the day it was completed
        for (banner in listOf(week, month)) {
            val counts = shown(banner) { it.id == R.id.item_count }
            assertEquals(listOf("2"), counts.map { (it as TextView).text.toString() })
            assertEquals(listOf(dayText(Date())), texts(counts[0].parent.parent as View, R.id.item_date))
        }
    }
}
