/*
 * Two form controls that hold no value of their own. Field edits a string owned by the caller.
 * SelectField shows the chosen string on a button that opens a dropdown of options.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
internal fun Field(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A button showing the label and the value, opening the options; picking one hands it to onSelected. */
@Composable
internal fun SelectField(label: String, value: String, options: List<String>, onSelected: (String) -> Unit) {
    // Only whether the menu is open is remembered here. The selected value stays with the caller.
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            // A blank value shows just the label. Otherwise, label "Country" with value "China"
            // reads "Country: China".
            Text(if (value.isBlank()) label else "$label: $value", color = Dark)
        }
        // The menu closes before onSelected runs. Tapping outside closes it without making a
        // choice.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { expanded = false; onSelected(option) })
            }
        }
    }
}
