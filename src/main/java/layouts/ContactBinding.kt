package layouts

/** The contact list binding under the name the tag contacts screen takes it by. */
typealias ContactBinding = databinding.ContactBinding
