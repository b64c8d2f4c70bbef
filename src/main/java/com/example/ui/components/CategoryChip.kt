/*
 * Draws a selectable Material 3 FilterChip for one category, with the name as its label and a
 * CategoryIcon before it. Selection changes only the look: the label turns bold and the icon takes
 * the on-container colour. Clicks go straight to onClick.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Category chip with the category's doodle icon (CategoryIcon picks it from the name). A selected
 * chip is filled with the primary container colour.
 */
@Composable
fun CategoryChip(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The test tag appends the raw name, e.g. Toys gives category_chip_Toys, so two chips with the
    // same name share one tag.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(
                text = name,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        },
        leadingIcon = {
            CategoryIcon(
                category = name,
                modifier = Modifier.size(18.dp),
                color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.primary
            )
        },
        modifier = modifier.testTag("category_chip_$name"),
        shape = RoundedCornerShape(20.dp),
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
        )
    )
}
