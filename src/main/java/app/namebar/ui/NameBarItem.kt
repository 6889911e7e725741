package app.namebar.ui

// The second constructor argument is accepted but not stored
class NameBarItem(var title: String?, position: Int, var state: Int)
