package app.widget

/** First parameter of AttributeWrapper's (ViewCallback, View, View) constructor; nothing calls it yet. */
interface ViewCallback
