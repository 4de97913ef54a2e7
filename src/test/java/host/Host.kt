package host

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.calrizo.VGSCollectPackage
import com.calrizo.inputs.BaseInputManager
import com.calrizo.inputs.vgsCollectors
import com.elrotra.ElroTraPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UIManager
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.soloader.SoLoader
import com.soltalio.TmxprofilingPackage
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import vault.VaultServer

/**
 * Does the hosts' part for the example and the tests, as React Native's own tests do: Arguments' maps and arrays are
 * JavaOnlyMap and JavaOnlyArray, a UIManager resolves view tags, an EventDispatcher records events; the modules and
 * view managers come from the packages, the Expo module from expo-module.config.json. Starts the vault stand-in.
 */
class Host : AutoCloseable {
  init {
    SoLoader.setInTestMode()
  }

  private val arguments = mockStatic(Arguments::class.java) {
    when (it.method.name) {
      "createMap" -> JavaOnlyMap()
      "createArray" -> JavaOnlyArray()
      else -> it.callRealMethod()
    }
  }
  val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  val vault = VaultServer()
  val views = HashMap<Int, View>()
  val events = ArrayList<Pair<String, Any?>>()
  private val uiManager = mock(UIManager::class.java) { views[it.getArgument(0)] }
  private val dispatcher = mock(EventDispatcher::class.java) {
    (it.arguments.singleOrNull() as? Event<*>)?.let { event ->
      val data = Event::class.java.getDeclaredMethod("getEventData").apply { isAccessible = true }.invoke(event)
      events += event.eventName to data
    }
    null
  }
  val context: ReactApplicationContext = object : ReactApplicationContext(activity), EventDispatcherProvider {
    override fun isBridgeless() = true
    override fun getFabricUIManager() = uiManager
    override fun getEventDispatcher() = dispatcher
  }
  private val packages = listOf(VGSCollectPackage(), ElroTraPackage(), TmxprofilingPackage())
  val modules = packages.flatMap { it.createNativeModules(context) }.associateBy { it.name }
  val managers = packages.flatMap { it.createViewManagers(context) }.associateBy { it.name }
  val expoModule = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android")
    .getJSONArray("modules").getString(0).let { Class.forName(it).getConstructor().newInstance() as Module }
    .apply { appContext.reactContext = context }

  init {
    context.onHostResume(activity)
  }

  inline fun <reified M> module() = modules.values.single { it is M } as M

  private val owners = HashMap<View, ViewManager<View, *>>()

  /** Creates a view as the host does: props set, then the update transaction. */
  fun <V : View> create(manager: String, tag: Int, vararg props: Any?): V {
    val owner = managers.getValue(manager)
    val view = owner.createView(
      tag, ThemedReactContext(context, activity, "main", 1), ReactStylesDiffMap(JavaOnlyMap.of(*props)), null,
      JSResponderHandler(),
    )
    views[tag] = view
    owners[view] = owner
    activity.addContentView(view, ViewGroup.LayoutParams(-1, -2))
    @Suppress("UNCHECKED_CAST")
    return view as V
  }

  /** A field of the group "pay", whose collector posts to the vault stand-in. */
  fun <V : View> field(manager: String, tag: Int, fieldName: String, vararg props: Any?): V = create(
    manager, tag, "fieldName", fieldName, "groupId", "pay", "vgsVaultId", "tnt0", "vgsEnvironment", "sandbox",
    "vgsHostName", vault.hostName, "placeholder", fieldName, *props,
  )

  fun update(view: View, vararg props: Any?) =
    owners.getValue(view).updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(*props)))

  fun drop(view: View) = owners.getValue(view).onDropViewInstance(view)

  override fun close() {
    arguments.close()
    vault.close()
    vgsCollectors.clear()
    BaseInputManager.vgsCollectViewTransactions.clear()
  }

  companion object {
    /** Calls a method with a Promise of the given type and waits for it: its method's name, then its arguments. */
    fun <P> settle(type: Class<P>, call: (P) -> Unit): List<Any?> {
      val outcome = CompletableFuture<List<Any?>>()
      call(mock(type) { outcome.complete(listOf(it.method.name, *it.arguments.map(::readable).toTypedArray())); null })
      return outcome.get(10, TimeUnit.SECONDS)
    }

    /** A value as JS would read it: a native map's entries, a record's fields. */
    fun readable(value: Any?): Any? = when (value) {
      is WritableNativeMap -> Shadow.extract<ShadowWritableNativeMap>(value).map
      is Record -> value.javaClass.declaredFields.filter { it.isAnnotationPresent(Field::class.java) }
        .associate { it.isAccessible = true; it.name to it.get(value) }
      is Throwable -> "${value.javaClass.simpleName}: ${value.message}"
      else -> value
    }
  }
}

/** Starts a Host for each test of a class that extends it. */
@RunWith(RobolectricTestRunner::class)
abstract class WithHost {
  lateinit var host: Host

  @Before
  fun startHost() {
    host = Host()
  }

  @After
  fun closeHost() = host.close()
}

/** Stands in for WritableNativeMap's native part, which can't load on a JVM: keeps what is put, on any thread. */
@Implements(WritableNativeMap::class)
class ShadowWritableNativeMap {
  val map = JavaOnlyMap()

  @Implementation
  fun putString(key: String, value: String?) = map.putString(key, value)
}
