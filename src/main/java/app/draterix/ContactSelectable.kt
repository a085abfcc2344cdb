/*
 * Pairs a contact summary with a mutable selection flag and a duplicate flag.
 */
package app.draterix

import app.contacts2.ContactBrief

data class ContactSelectable(val contact: ContactBrief, var isSelected: Boolean, val isDuplicate: Boolean)
