/*
 * Wraps one of several unrelated kinds of state in the three slots: styled attributes with their
 * Context, a clip's URIs and description, a view-model store with factory and extras, a
 * menu-provider list, a location manager, constraint-layout measuring state, and others. Each
 * method casts the slots back to the layout that one constructor wrote, so calling it on a wrapper
 * built another way throws ClassCastException or NullPointerException. In the attribute form,
 * obtain creates the TypedArray, the getters read it and recycle must come last. In the layout
 * form, the constructor's Measure is reused by every measure call and solveLinearSystem solves the
 * stored container.
 */
package app.widget

import android.content.ClipDescription
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.constraintlayout.solver.widgets.ConstraintWidget
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import measure.MeasureSource
import payload.PayloadSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds up to three values whose meaning depends on the constructor used;
 * each group of methods reads the slots in the layout its constructor set up.
 */
class AttributeWrapper : PayloadSource, MeasureSource {
    /**
     * Holds a Context, Uri, ViewModelStore, View, Runnable, source or list, depending on the
     * constructor.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    var third: Any? = null

    /**
     * third stays null here until getFont stores a reusable TypedValue in it.
     */
    constructor(context: Context, typedArray: TypedArray) {
        this.first = context
        this.second = typedArray
    }

    constructor(data: Uri, clipDescription: ClipDescription, extraStream: Uri?) {
        this.first = data
        this.second = clipDescription
        this.third = extraStream
    }

    /**
     * Passing CreationExtras.Empty means get(modelClass, key) always finds extras in third.
     */
    constructor(viewModelStore: ViewModelStore, factory: ViewModelProvider.Factory) : this(
        viewModelStore,
        factory,
        CreationExtras.Empty
    )

    constructor(
        callback: ViewCallback,
        firstView: View,
        secondView: View
    ) {
        // callback goes in third and the views in first and second.
        this.third = callback
        this.first = firstView
        this.second = secondView
    }

    /**
     * onMenuItemSelected iterates second; a copy-on-write list lets it iterate while holders are added
     * or removed.
     */
    constructor(onInvalidateMenu: Runnable) {
        this.first = onInvalidateMenu
        this.second = CopyOnWriteArrayList<MenuProvider>()
        this.third = HashMap<Any, Any>()
    }

    constructor(
        viewModelStore: ViewModelStore,
        factory: ViewModelProvider.Factory,
        defaultCreationExtras: CreationExtras
    ) {
        this.first = viewModelStore
        this.second = factory
        this.third = defaultCreationExtras
    }

    constructor(context: Context, locationManager: LocationManager) {
        // second holds the manager that getLastKnownLocation reads.
        third = LocationState()
        this.first = context
        this.second = locationManager
    }

    constructor(name: String, source: Any, target: Any) {
        // name is kept in third, with source and target in the first two slots.
        this.third = name
        this.first = source
        this.second = target
    }

    constructor(container: ConstraintWidgetContainer) {
        this.first = ArrayList<Any>()
        // This Measure is filled anew by every measure call instead of being allocated per widget.
        this.second = BasicMeasure.Measure()
        this.third = container
    }

    /**
     * The content accessors assume the Uri constructor: first is the content URI, second the
     * description and third the optional link URI.
     */
    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun requestPermission() {}

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    override fun getInputContentInfo(): Any? {
        // Always returns null, and requestPermission does nothing.
        return null
    }

    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    /**
     * A class com.x.MyModel gets the key
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.MyModel"; local and anonymous classes
     * have no canonical name and are rejected.
     */
    fun <T : ViewModel> get(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    /** Returns the stored view model for [key] if it has the requested type, else creates and stores a new one. */
    fun <T : ViewModel> get(modelClass: Class<T>, key: String): T {
        val store = first as ViewModelStore
        val viewModel = store.get(key)
        val factory = second
        // isInstance is false for null, so a missing key or a model of another class under the
        // same key goes on to creation.
        if (modelClass.isInstance(viewModel)) {
            // Only factories that also implement OnRequeryFactory are told that an existing model
            // was handed out again.
            val requeryFactory = (factory as ViewModelProvider.Factory) as? ViewModelProvider.OnRequeryFactory
            if (requeryFactory != null) {
                requeryFactory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
        // Copies the stored extras so that adding the key does not change the defaults kept in
        // third.
        val extras = MutableCreationExtras(third as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        // If the factory class does not implement the two-argument create, the runtime throws
        // AbstractMethodError and the one-argument create is used.
        val created: T = try {
            (factory as ViewModelProvider.Factory).create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            (factory as ViewModelProvider.Factory).create(modelClass)
        }
        // put replaces whatever was stored under the key, including a model of another class.
        store.put(key, created)
        return created
    }

    fun getBoolean(index: Int, defValue: Boolean): Boolean {
        return (second as TypedArray).getBoolean(index, defValue)
    }

    /**
     * AppCompat resolution of the resource id is tried first; TypedArray is used when the index
     * has no value, the id is 0, for example an inline color literal, or AppCompat returns null.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val list = AppCompatResources.getColorStateList(first as Context, resourceId)
                if (list != null) {
                    return list
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

    fun getDimensionPixelOffset(index: Int, defValue: Int): Int {
        return (second as TypedArray).getDimensionPixelOffset(index, defValue)
    }

    fun getDimensionPixelSize(index: Int, defValue: Int): Int {
        return (second as TypedArray).getDimensionPixelSize(index, defValue)
    }

    fun getDrawable(index: Int): Drawable? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            // Unlike getColorStateList, the AppCompat result is returned even when null, with no
            // TypedArray fallback.
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(first as Context, resourceId)
            }
        }
        return typedArray.getDrawable(index)
    }

    /** Returns the drawable only if the resource manager already knows it, else null. */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((second as TypedArray).hasValue(index)) {
            val resourceId = (second as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val resourceManager = AppCompatDrawableManager.get()
                val context = first as Context
                // The manager is a shared instance, so concurrent lookups are serialised on its
                // lock; passing true asks it to give up on drawables it does not already know.
                val drawable: Drawable? = synchronized(resourceManager) {
                    drawableIfKnown.invoke(resourceManager, context, resourceId, true) as Drawable?
                }
                return drawable
            }
        }
        return null
    }

    fun getFont(index: Int, style: Int, fontCallback: ResourcesCompat.FontCallback?): Typeface? {
        val resourceId = (second as TypedArray).getResourceId(index, 0)
        if (resourceId == 0) {
            return null
        }
        // The TypedValue is created on the first call and reused by later calls as scratch space.
        if ((third as TypedValue?) == null) {
            third = TypedValue()
        }
        val context = first as Context
        val typedValue = third as TypedValue
        // A restricted context cannot load resources, so null is returned instead of a font.
        return if (!context.isRestricted) {
            ResourcesCompat.getFont(context, resourceId, typedValue, style, fontCallback)
        } else {
            null
        }
    }

    fun getInt(index: Int, defValue: Int): Int {
        return (second as TypedArray).getInt(index, defValue)
    }

    fun getLastKnownLocation(provider: String): Location? {
        val locationManager = second
        // A disabled provider gives null; exceptions such as a missing location permission or an
        // unknown provider are logged and also give null.
        try {
            if ((locationManager as LocationManager).isProviderEnabled(provider)) {
                return locationManager.getLastKnownLocation(provider)
            }
        } catch (e: Exception) {
            Log.d("TwilightManager", "Failed to get last known location", e)
        }
        return null
    }

    fun getResourceId(index: Int, defValue: Int): Int {
        return (second as TypedArray).getResourceId(index, defValue)
    }

    fun getString(index: Int): String? {
        return (second as TypedArray).getString(index)
    }

    fun getText(index: Int): CharSequence? {
        return (second as TypedArray).getText(index)
    }

    fun hasValue(index: Int): Boolean {
        return (second as TypedArray).hasValue(index)
    }

    /** Measures [widget] through [measurer] and applies the measured size and baseline to it. */
    fun measure(measurer: BasicMeasure.Measurer, widget: ConstraintWidget, useCurrentDimensions: Boolean): Boolean {
        // Every input field is overwritten before measuring, so nothing from an earlier widget
        // carries over.
        val measure = second as BasicMeasure.Measure
        // Index 0 is horizontal and index 1 is vertical, here and in
        // mResolvedMatchConstraintDefault.
        val dimensionBehaviours = widget.mListDimensionBehaviors
        measure.horizontalBehavior = dimensionBehaviours[0]
        measure.verticalBehavior = dimensionBehaviours[1]
        measure.horizontalDimension = widget.width
        measure.verticalDimension = widget.height
        measure.measuredNeedsSolverPass = false
        measure.useCurrentDimensions = useCurrentDimensions
        // A match-constraint side with a positive dimension ratio and a resolved ratio default is
        // measured as FIXED.
        val horizontalMatchConstraint = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatchConstraint = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalUseRatio = horizontalMatchConstraint && widget.dimensionRatio > 0.0f
        val verticalUseRatio = verticalMatchConstraint && widget.dimensionRatio > 0.0f
        val matchConstraints = widget.mResolvedMatchConstraintDefault
        // For a MATCH_CONSTRAINT width, ratio 1.5 and a resolved ratio default, the measurer is
        // asked for a FIXED width using the current width.
        if (horizontalUseRatio && matchConstraints[0] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED
        }
        if (verticalUseRatio && matchConstraints[1] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.verticalBehavior = DimensionBehaviour.FIXED
        }
        measurer.measure(widget, measure)
        widget.width = measure.measuredWidth
        widget.height = measure.measuredHeight
        widget.setHasBaseline(measure.measuredHasBaseline)
        widget.setBaselineDistance(measure.measuredBaseline)
        measure.useCurrentDimensions = false
        // measuredNeedsSolverPass is cleared before measuring, so true means the measurer set it
        // during this call.
        return measure.measuredNeedsSolverPass
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        @Suppress("UNCHECKED_CAST")
        for (holder in second as CopyOnWriteArrayList<MenuProvider>) {
            // Providers are asked in insertion order, and the first one that handles the item
            // stops the loop.
            if (holder.onMenuItemSelected(item)) {
                return true
            }
        }
        return false
    }

    /**
     * After recycling, the TypedArray may not be used, so no getter of this wrapper may be called
     * afterwards.
     */
    fun recycle() {
        (second as TypedArray).recycle()
    }

    /** Resizes [container] with its minimum size cleared, restores the minimum and solves the stored container. */
    fun solveLinearSystem(container: ConstraintWidgetContainer, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        // Minimums are cleared first so that the new width and height are stored as given and not
        // raised to the old minimum.
        container.minWidth = 0
        container.minHeight = 0
        container.width = width
        container.height = height
        // A negative minimum, for example -1, is restored as 0.
        if (minWidth < 0) {
            container.minWidth = 0
        } else {
            container.minWidth = minWidth
        }
        if (minHeight < 0) {
            container.minHeight = 0
        } else {
            container.minHeight = minHeight
        }
        (third as ConstraintWidgetContainer).layout()
    }

    companion object {
        /**
         * A single mutable slot shared by the whole process; it is null until assigned.
         */
        @JvmField
        var instance: AttributeWrapper? = null

        /** AppCompatDrawableManager.getDrawable(Context, int, failIfNotKnown), package-private: null unless AppCompat tints it. */
        private val drawableIfKnown by lazy {
            // The package-private method is found and made accessible on first use, then the same
            // Method object is reused.
            AppCompatDrawableManager::class.java.getDeclaredMethod(
                "getDrawable", Context::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType
            ).apply { isAccessible = true }
        }

        @JvmStatic
        fun obtain(
            context: Context,
            set: AttributeSet?,
            attrs: IntArray,
            defStyleAttr: Int,
            defStyleRes: Int
        ): AttributeWrapper {
            // The caller owns the returned wrapper and must call recycle when done with it.
            return AttributeWrapper(
                context,
                context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
            )
        }
    }
}
