package app.widget

/** The state AttributeWrapper's location constructor keeps in third; no member of it is read yet. */
class LocationState
