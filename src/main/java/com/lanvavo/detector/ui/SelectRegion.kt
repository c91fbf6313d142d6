/*
 * Adapts the view model's region selection into a plain (Region) -> Unit callback for UI code.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Region
import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class SelectRegion(private val viewModel: DetectorViewModel) : (Region) -> Unit {
  override fun invoke(r: Region) { viewModel.selectRegion(r) }
}
