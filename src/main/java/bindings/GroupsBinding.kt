package bindings

/** The groups tab's binding under the name its loaders take it by. */
typealias GroupsBinding = databinding.GroupsBinding
