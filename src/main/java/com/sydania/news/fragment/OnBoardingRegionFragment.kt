/*
 * Shows one chip per region with a non-empty name and lets the user pick exactly one, passing each
 * pick straight to AppConfigManager. selectedRegionView tracks the chosen chip, and the start
 * button calls onRegionChosen on the host only while it is set. On later runs in the same process,
 * the chip equal to the manager's selected region starts selected.
 */
package com.sydania.news.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.sydania.news.R
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Region
import com.sydania.news.widget.CustomTextView
import com.google.android.flexbox.FlexboxLayout

class OnBoardingRegionFragment : Fragment() {

  private lateinit var regionLayout: FlexboxLayout

  private lateinit var startButton: TextView

  /**
   * The chosen chip, or null; the click listener keeps at most one chip selected through it.
   */
  private var selectedRegionView: TextView? = null

  private var listener: RegionListener? = null

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.fragment_on_boarding_region, container,
        false)

    regionLayout = v.findViewById(R.id.layout_regions)
    startButton = v.findViewById(R.id.button_start_reading)

    setupRegions()

    startButton.setOnClickListener {
      // Only the local view is checked, because the region was already stored in the manager when
      // its chip was clicked.
      if (selectedRegionView != null) {
        listener?.onRegionChosen()
      } else {
        Toast.makeText(context,
            R.string.on_boarding_message_no_region,
            Toast.LENGTH_SHORT).show()
      }
    }
    return v
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // The cast throws if the host does not implement RegionListener.
    listener = context as RegionListener
  }

  private fun setupRegions() {
    // Removes any existing children so the layout shows only the chips added below.
    regionLayout.removeAllViews()

    val onClickListener = View.OnClickListener {
      val view = it as CustomTextView
      if (!view.isSelected) {
        // Unselects the previous chip so only one stays selected; the new region goes to the
        // manager on every pick.
        selectedRegionView?.isSelected = false
        view.isSelected = true
        view.setTextAppearance(R.style.Frn_Text_OnBoardingButtonBold)
        selectedRegionView = view
        AppConfigManager.getInstance().setSelectedRegion(view.tag as Region)
      } else {
        // Clicking the chosen chip again clears only the local reference, so the start button
        // shows the toast until another chip is picked.
        selectedRegionView = null
        view.isSelected = false
        view.setTextAppearance(R.style.Frn_Text_OnBoardingButton)
      }
    }

    val paddingVertical =
        resources.getDimensionPixelSize(R.dimen.frn_on_boarding_tag_padding_vertical)
    val paddingHorizontal =
        resources.getDimensionPixelSize(
            R.dimen.frn_on_boarding_tag_padding_horizontal)
    val margin =
        resources.getDimensionPixelSize(R.dimen.frn_on_boarding_tag_margin)

    AppConfigManager.getInstance().let { appConfigManager ->
      val selectedRegion = appConfigManager.selectedRegion
      val regions = appConfigManager.regions

      // create the region navigation tabs
      regions.forEach {
        val uppercase = it.name.toUpperCase()
        // Regions with an empty name get no chip.
        if (!TextUtils.isEmpty(uppercase)) {
          val tagNav = CustomTextView(context)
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
          regionLayout.addView(tagNav)
          tagNav.setOnClickListener(onClickListener)
          // The view tag holds the Region object itself, which the click listener reads back.
          tagNav.tag = it

          // The region is compared with == (equals) to the selected region read once before the
          // loop.
          if (!isFirstRun && it == selectedRegion) {
            tagNav.isSelected = true
            tagNav.setTextAppearance(R.style.Frn_Text_OnBoardingButtonBold)
            selectedRegionView = tagNav
          }
        }
      }
    }
    // This flag is separate from the push tags fragment's flag and is shared by all instances of
    // this class.
    isFirstRun = false
  }

  interface RegionListener {
    fun onRegionChosen()
  }

  companion object {
    // the previous selection is restored only after the first run
    private var isFirstRun = true
  }

}
