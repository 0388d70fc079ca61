/*
 * Builds one toggleable chip per titled push tag across all configured regions and keeps the
 * chosen uppercase titles in selectedTags. On later runs in the same process, a chip starts
 * selected when its stored entry had status true. Either button ends in saveTags, which rebuilds
 * the status list from the config, writes it to Prefs, calls applyRegion(true) and then notifies
 * the host.
 */
package com.sydania.news.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.sydania.news.R
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag
import com.sydania.news.util.Prefs
import com.sydania.news.widget.CustomTextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Lets the user choose push segmentation tags from every region's config and saves each tag's
 * on/off status as JSON in Prefs. The host must implement PushTagsListener.
 */
class OnBoardingPushTagsFragment : Fragment() {

  private lateinit var tagsLayout: FlexboxLayout

  private lateinit var registerButton: TextView

  private lateinit var mayBeLaterButton: TextView

  private var listener: PushTagsListener? = null

  /**
   * Holds the uppercase titles of the selected chips; as a set, a title shared by chips from two
   * regions counts once.
   */
  private val selectedTags: HashSet<String> = hashSetOf()

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.fragment_on_boarding_push_tags, container,
        false)

    tagsLayout = v.findViewById(R.id.layout_push_tags)
    registerButton = v.findViewById(R.id.button_register_push)
    mayBeLaterButton = v.findViewById(R.id.frn_text_push_maybe_later)

    setupTagViews()

    // Register needs at least one selected tag; with none it only shows a toast and saves nothing.
    registerButton.setOnClickListener {
      if (selectedTags.isNotEmpty())
        saveTags()
      else
        Toast.makeText(context,
            R.string.on_boarding_message_no_tag,
            Toast.LENGTH_SHORT).show()
    }
    // Clearing first makes saveTags store every tag as false except pinned tags that are not
    // enabled, and the host is still notified.
    mayBeLaterButton.setOnClickListener {
      selectedTags.clear()
      saveTags()
    }
    return v
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // The cast throws if the host does not implement PushTagsListener.
    listener = context as PushTagsListener
  }

  private fun setupTagViews() {

    // One shared listener toggles a chip, changing its selection state, its text style and its
    // entry in selectedTags together, keyed by the uppercase title in the view tag.
    val onClickListener = View.OnClickListener {
      val view = it as CustomTextView
      if (!view.isSelected) {
        view.isSelected = true
        view.setTextAppearance(R.style.Frn_Text_OnBoardingButtonBold)
        selectedTags.add(view.tag as String)
      } else {
        view.isSelected = false
        view.setTextAppearance(R.style.Frn_Text_OnBoardingButton)
        selectedTags.remove(view.tag as String)
      }
    }

    val paddingVertical =
        resources.getDimensionPixelSize(R.dimen.frn_on_boarding_tag_padding_vertical)
    val paddingHorizontal =
        resources.getDimensionPixelSize(
            R.dimen.frn_on_boarding_tag_padding_horizontal)
    val margin =
        resources.getDimensionPixelSize(R.dimen.frn_on_boarding_tag_margin)

    // checkout the old tag list from the preference
    val previousTags = Gson().fromJson<List<PushSegmentationTag>>(
        Prefs.getString("push_segmentation_tag_list", ""),
        object : TypeToken<List<PushSegmentationTag>>() {}.type)

    AppConfigManager.getInstance().let { appConfigManager ->
      appConfigManager.regions.forEach { region ->

        // get tags from the app config
        val tagList = appConfigManager.getRegionConfig(region).pushBehavior?.pushSegmentationTags

        // if there are valid tags then create UI elements
        tagList?.forEach { config ->
          // create the tabs only if they have valid titles
          if (config.title.isNotEmpty()) {
            // Tags with an empty title get no chip, so they cannot be selected, though saveTags
            // still stores them.
            val tagNav = CustomTextView(context)
            val uppercase = config.title.toUpperCase()
            tagNav.text = uppercase
            tagNav.background =
                ContextCompat.getDrawable(context!!,
                    R.drawable.frn_background_on_boarding_tag)
            tagNav.setTextAppearance(R.style.Frn_Text_OnBoardingButton)
            tagNav.setPadding(paddingVertical, paddingHorizontal,
                paddingVertical, paddingHorizontal)
            val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(margin, margin, margin, margin)
            tagNav.layoutParams = layoutParams
            tagsLayout.addView(tagNav)
            tagNav.setOnClickListener(onClickListener)
            tagNav.tag = uppercase

            // previousTags may be null, and the ?. then leaves the chip unselected; matching
            // ignores case, so a stored title "Sport" restores the chip "SPORT".
            val previousTag = previousTags?.firstOrNull { it.title.equals(uppercase, true) }
            if (!isFirstRun && previousTag != null && previousTag.status) {
              tagNav.isSelected = true
              tagNav.setTextAppearance(R.style.Frn_Text_OnBoardingButtonBold)
              selectedTags.add(uppercase)
            }
          }
        }
      }
    }
    // The flag is cleared after the first build and is shared by all instances, so a view built
    // again in the same process restores its selections.
    isFirstRun = false
  }

  /**
   * Builds the status list from the current config rather than from the chips, so tags without a
   * chip are written too.
   */
  private fun saveTags() {
    // build the new list with status
    val allTags = ArrayList<PushSegmentationTag>()
    val newList = ArrayList<PushSegmentationTag>(0)
    AppConfigManager.getInstance().let { appConfigManager ->
      appConfigManager.regions.forEach { region ->
        // get tags from the app config
        val regionTagList =
            appConfigManager.getRegionConfig(region).pushBehavior?.pushSegmentationTags
        regionTagList?.let {
          allTags.addAll(it)
        }
      }

      // Example: an enabled tag titled "News" with "NEWS" selected is stored true; a pinned tag
      // that is not enabled is stored true even if unselected; every other tag is stored false.
      allTags.forEach { tag ->
        if (selectedTags.any { tag.enabled && tag.title.equals(it, true) }) {
          // This changes status on the config's own tag object, which is then stored.
          tag.status = true
          newList.add(tag)
        } else {
          newList.add(if (!tag.enabled && tag.pinned) {
            PushSegmentationTag(tag.tag, tag.title, true)
          } else {
            PushSegmentationTag(tag.tag, tag.title, false)
          })

        }
      }

      // save the new list into preference
      Prefs.putString("push_segmentation_tag_list",
          Gson().toJson(newList,
              object : TypeToken<List<PushSegmentationTag>>() {}.type))
      // The list is written before applyRegion(true) runs, and the host is notified only after
      // both.
      appConfigManager.applyRegion(true)

      listener?.onPushTagsDone()
    }
  }

  interface PushTagsListener {
    fun onPushTagsDone()
  }

  companion object {
    // the previous selection is restored only after the first run
    private var isFirstRun = true
  }

}
