package app.ui.callbacks

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.draterix.AccountPickerFragment
import app.contacts2.CallLogEntry
import app.contacts2.ContactBrief
import app.contacts2.ContactGroup
import app.groups.GroupsFragment
import app.handlers.DialogConfirmHandler
import app.metadata.VCardConverter
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import disk.FileInfo
import di2.AppModule
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.HttpClientKt
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttpEngine
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.http.CodecsKt
import io.ktor.websocket.PingPongKt
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import okhttp3.ResponseBody
import org.koin.android.ext.koin.KoinExtKt
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import ru.zenlalia.yasync.App
import ru.zenlalia.yasync.ui.contactlist.ContactListActivity
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity
import text.MatchGroups

// Shared one-argument callback; [kind] selects the behaviour, [target] is the captured receiver.
@OptIn(InternalSerializationApi::class)
class ActionHandler(val kind: Int, val target: Any?) : (Any?) -> Any? {
    /**
     * Each branch casts both [o] and [target] to the types that kind expects; a wrong pairing
     * throws ClassCastException here rather than at construction.
     */
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> { val contact = o as ContactBrief
                   val activity = target as ImportActivity
                   // Toggles membership, so tapping the same contact twice leaves the selection
                   // unchanged and the count text always matches the set size.
                   if (contact.rawContactId in activity.selected) activity.selected.remove(contact.rawContactId) else activity.selected.add(contact.rawContactId)
                   activity.binding.selectedCountText.text = "Выбрано: ${activity.selected.size}"
                   Unit }
            1 -> { val contact = o as ContactBrief
                   val activity = target as TagContactsActivity
                   val intent = Intent(activity, ContactDetailActivity::class.java)
                   intent.putExtra("raw_contact_id", contact.rawContactId)
                   activity.startActivity(intent)
                   Unit }
            2 -> { val file = o as FileInfo
                   val activity = target as RestoreWizardActivity
                   activity.viewAnimator.setDisplayedChild(1)
                   activity.tvRestoreStatus.text = "Скачивание ${file.name}..."
                   // The view switches to child 1 and the status text is set before the download
                   // starts, so progress is visible while downloadAndRestore runs in the
                   // activity's lifecycle scope.
                   activity.lifecycleScope.launch { activity.downloadAndRestore(file) }
                   Unit }
            3 -> { @Suppress("UNCHECKED_CAST")
                   val account = o as Pair<String, String>
                   val fragment = target as AccountPickerFragment
                   // The chosen account is stored before the button is enabled, so a press always
                   // sees a pending item; binding must be non-null here or this throws.
                   fragment.pendingItem = account
                   (fragment.binding!!.button as MaterialButton).isEnabled = true
                   Unit }
            4 -> { val builder = o as ClassSerialDescriptorBuilder
                   builder.element("type", String.serializer().descriptor)
                   val serializer = target as PolymorphicSerializer<*>
                   // The "value" element is contextual, so its concrete descriptor is resolved at
                   // runtime; the serial name embeds the base class simple name, e.g.
                   // "kotlinx.serialization.Polymorphic<Shape>".
                   builder.element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">", SerialKind.CONTEXTUAL))
                   Unit }
            5 -> { val index = o as Int
                   val thisRef = target as SerialDescriptorImpl
                   val name = thisRef.getElementName(index)
                   val value = thisRef.getElementDescriptor(index)
                   "$name: ${value.serialName}"
                 }
            6 -> { o as ClassSerialDescriptorBuilder
                   Unit }
            7 -> { val index = o as Int
                   val thisRef = target as PluginGeneratedSerialDescriptor
                   "${thisRef.getElementName(index)}: ${thisRef.getElementDescriptor(index).serialName}"
                 }
            8 -> { val builder = o as ClassSerialDescriptorBuilder
                   val thisRef = target as TripleSerializer<*, *, *>
                   builder.element("first", thisRef.aSerializer.descriptor)
                   builder.element("second", thisRef.bSerializer.descriptor)
                   builder.element("third", thisRef.cSerializer.descriptor)
                   Unit }
            9 -> KoinExtKt.c(target as Context, o as Module)
            10 -> { val element = o
                    // Guards against a collection containing itself, which would otherwise recurse
                    // forever in toString.
                    if (element === target as AbstractCollection<*>) "(this Collection)" else element.toString() }
            11 -> { val builder = o as KoinApplication
                    // Logger and Android context are installed before modules are loaded, so
                    // module definitions can resolve the App context.
                    builder.androidLogger()
                    builder.androidContext(target as App)
                    builder.modules(AppModule.module)
                    Unit }
           12 -> HttpClient.b(target as HttpClient, o as Throwable?)
           13 -> HttpClientConfig.b(target as HttpClientPlugin<*, *>, o as HttpClient)
           14 -> HttpClientKt.a(target as HttpClientEngine, o as Throwable?)
           15 -> OkHttpEngine.n(target as ResponseBody, o as Throwable?)
           16 -> { val byte = o as Byte
                   CodecsKt.d(target as StringBuilder, byte) }
           17 -> PingPongKt.a(target as CompletableJob, o as Throwable?)
           18 -> {
               val projection = o as KTypeProjection
               val variance = projection.variance
               // A null variance marks a star projection, e.g. List<*>; otherwise the variance
               // prefix is added, giving "out String" or plain "String" for invariant.
               if (variance == null) "*" else {
                   val type = projection.type
                   // TypeReference renders through asString(true); any other KType falls back to
                   // its own toString.
                   val typeString = (type as? TypeReference)?.asString(true) ?: type.toString()
                   when (variance) {
                       KVariance.INVARIANT -> typeString
                       KVariance.IN -> "in $typeString"
                       KVariance.OUT -> "out $typeString"
                   }
               }
           }
           19 -> VCardConverter.escapeValue(o as String)
           20 -> (target as MatchGroups).get(o as Int)
           21 -> {
               val tag = o as String
               val activity = target as ContactDetailActivity
               // The tag is added before populateContact so the redrawn screen already includes
               // it.
               activity.repo.addTag(activity.contactId, tag)
               activity.populateContact()
               Snackbar.make(activity.binding.root, "Тег «$tag» добавлен", Snackbar.LENGTH_SHORT).show()
               Unit
           }
           // Entries match by id only, regardless of other fields.
           22 -> (o as CallLogEntry).id == (target as CallLogEntry).id
           23 -> {
               val entry = o as CallLogEntry
               val activity = target as ContactCallHistoryActivity
               // Nothing is deleted here; removal happens only if the positive button runs the
               // handler with this entry.
               AlertDialog.Builder(activity)
                   .setTitle("Удаление")
                   .setMessage("Удалить эту запись из истории?")
                   .setPositiveButton("Удалить", DialogConfirmHandler(7, activity, entry))
                   .setNegativeButton("Отмена", null)
                   .show()
                   Unit
           }
            else -> { val group = o as ContactGroup
                      val fragment = target as GroupsFragment
                      val ktxIntent = Intent(fragment.requireContext(), ContactListActivity::class.java)
                      ktxIntent.putExtra("group_id", group.groupId)
                      ktxIntent.putExtra("group_title", group.title)
                      // Only group ids at or below -100 forward account type and name; null
                      // account fields are left out of the intent rather than stored as null
                      // extras.
                      if (group.groupId <= -100L) {
                          group.accountType?.let { ktxIntent.putExtra("EXTRA_ACCOUNT_TYPE", it) }
                          group.accountName?.let { ktxIntent.putExtra("EXTRA_ACCOUNT_NAME", it) }
                      }
                      fragment.startActivity(ktxIntent)
                      Unit }
        }
    }
}
