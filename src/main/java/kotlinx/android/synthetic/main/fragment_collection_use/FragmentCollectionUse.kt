/*
 * Typed shortcuts to views of a fragment's layout. Each is a fresh findViewById on requireView(),
 * which throws while the fragment has no view: before onCreateView returns or after onDestroyView.
 * Keep a result in a local when using it repeatedly.
 */
package kotlinx.android.synthetic.main.fragment_collection_use

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

val Fragment.collectionUseTitle: TitleBar get() = requireView().findViewById(R.id.collectionUseTitle)
val Fragment.saveHDAvatarBtn: View get() = requireView().findViewById(R.id.saveHDAvatarBtn)
val Fragment.generateAvatarBtn: View get() = requireView().findViewById(R.id.generateAvatarBtn)
val Fragment.collectionNameText: TextView get() = requireView().findViewById(R.id.collectionNameText)
val Fragment.collectionSerialText: TextView get() = requireView().findViewById(R.id.collectionSerialText)
val Fragment.collectionAvatarView: ImageView get() = requireView().findViewById(R.id.collectionAvatarView)
