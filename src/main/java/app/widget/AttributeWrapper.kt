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
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import font.FontResourcesCallback
import measure.MeasureSource
import payload.PayloadSource
import res.AppCompatColorResources
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds up to three values whose meaning depends on the constructor used;
 * each group of methods reads the slots in the layout its constructor set up.
 */
class AttributeWrapper : PayloadSource, MeasureSource {
    /**
     * Each slot's type depends on the constructor; a getter cast to the wrong layout's type throws
     * ClassCastException.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    var third: Any? = null

    /**
     * Attribute layout: first is the Context and second the TypedArray; getFont later fills third
     * with one reusable TypedValue.
     */
    constructor(context: Context, typedArray: TypedArray) {
        this.first = context
        this.second = typedArray
    }

    /**
     * Content layout read by getContentUri, getDescription and getLinkUri; third may be null.
     */
    constructor(data: Uri, clipDescription: ClipDescription, extraStream: Uri?) {
        this.first = data
        this.second = clipDescription
        this.third = extraStream
    }

    constructor(viewModelStore: ViewModelStore, factory: ViewModelProvider.Factory) : this(
        viewModelStore,
        factory,
        Z.a_2.b
    )

    /**
     * Parameter order differs from slot order: the first argument goes to third.
     */
    constructor(
        distanceDownsamplingStrategy: ViewCallback,
        sectionSelector: View,
        extraLine: View
    ) {
        this.third = distanceDownsamplingStrategy
        this.first = sectionSelector
        this.second = extraLine
    }

    /**
     * hasAnyActive iterates second; a copy-on-write list lets it iterate while holders are added
     * or removed.
     */
    constructor(mainThreadHandler: Runnable) {
        this.first = mainThreadHandler
        this.second = CopyOnWriteArrayList<androidx.fragment.app.N_2>()
        this.third = HashMap<Any, Any>()
    }

    constructor(
        viewModelStore: ViewModelStore,
        factory: ViewModelProvider.Factory,
        defaultCreationExtras: Z.b_2
    ) {
        this.first = viewModelStore
        this.second = factory
        this.third = defaultCreationExtras
    }

    /**
     * getLastKnownLocation reads the LocationManager from second.
     */
    constructor(context: Context, locationManager: LocationManager) {
        third = LocationState()
        this.first = context
        this.second = locationManager
    }

    constructor(name: String, source: t0.b_2, target: Z0.e_2) {
        this.third = name
        this.first = source
        this.second = target
    }

    /**
     * second is one measure object reused by every measure call; third is the container that
     * solveLinearSystem solves.
     */
    constructor(container: s.e_2) {
        this.first = ArrayList<Any>()
        this.second = t.b_2()
        this.third = container
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun requestPermission() {}

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    override fun getInputContentInfo(): Any? {
        return null
    }

    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    fun <T : ViewModel> get(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // Example: for a class named a.B the key is
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:a.B", so repeated calls with one class
        // share one instance.
        return get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    /** Returns the stored view model for [key] if it has the requested type, else creates and stores a new one. */
    fun <T : ViewModel> get(modelClass: Class<T>, key: String): T {
        val store = first as ViewModelStore
        val viewModel = store.a[key] as ViewModel?
        val factory = second
        // isInstance is false for null, so an empty key, or a model of another type under it,
        // leads to a new model.
        if (modelClass.isInstance(viewModel)) {
            val requeryFactory = (factory as ViewModelProvider.Factory) as? androidx.lifecycle.Q_2
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.d
                // Only a Q_2 factory with d set reaches here; e must then be non-null or the !!
                // throws.
                if (lifecycle != null) {
                    val registry = requeryFactory.e!!
                    androidx.lifecycle.M_2.b(viewModel!!, registry, lifecycle)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
        val extras = Z.d_2(third as Z.b_2)
        // The key goes into the extras so the factory can see which key it is creating for.
        extras.a.put(androidx.lifecycle.V_2.b, key)
        val created: T = try {
            (factory as ViewModelProvider.Factory).create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            (factory as ViewModelProvider.Factory).create(modelClass)
        }
        // A model of another type under the same key is replaced and then cleared.
        val previous = store.a.put(key, created) as ViewModel?
        previous?.clear()
        return created
    }

    fun getBoolean(index: Int, defValue: Boolean): Boolean {
        return (second as TypedArray).getBoolean(index, defValue)
    }

    /**
     * A resource reference goes through AppCompat color lookup; inline colors, or a null lookup,
     * fall back to the TypedArray.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val list = AppCompatColorResources.getColorStateList(first as Context, resourceId)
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
            if (resourceId != 0) {
                // Unlike getColorStateList, a null result here is returned without a TypedArray
                // fallback.
                return H1.w_2.j(first as Context, resourceId)
            }
        }
        return typedArray.getDrawable(index)
    }

    /** Returns the drawable only if the resource manager already knows it, else null. */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((second as TypedArray).hasValue(index)) {
            val resourceId = (second as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val resourceManager = j.x_2.a()
                val context = first as Context
                // Lookup runs under the resource manager's lock; values without a resource id give
                // null instead of an inline drawable.
                val drawable: Drawable? = synchronized(resourceManager) {
                    resourceManager.a.g(context, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    fun getFont(index: Int, style: Int, fontCallback: FontResourcesCallback?): Typeface? {
        val resourceId = (second as TypedArray).getResourceId(index, 0)
        if (resourceId == 0) {
            return null
        }
        // One TypedValue is allocated on first use and reused by later calls.
        if ((third as TypedValue?) == null) {
            third = TypedValue()
        }
        val context = first as Context
        val typedValue = third as TypedValue
        // Restricted contexts cannot load resources, so they always get null.
        return if (!context.isRestricted) {
            A.q_2.c(context, resourceId, typedValue, style, fontCallback, true, false)
        } else {
            null
        }
    }

    fun getInt(index: Int, defValue: Int): Int {
        return (second as TypedArray).getInt(index, defValue)
    }

    fun getLastKnownLocation(provider: String): Location? {
        val locationManager = second
        // Any exception, such as a SecurityException without location permission, is logged and
        // gives null.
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
    fun measure(measurer: u.f_2, widget: s.d_2, useCurrentDimensions: Boolean): Boolean {
        val measure = second as t.b_2
        val dimensionBehaviours = widget.c0
        measure.a = dimensionBehaviours[0]
        measure.b = dimensionBehaviours[1]
        measure.c = widget.m()
        measure.d = widget.j()
        measure.i = false
        measure.j = useCurrentDimensions
        // With behaviour 3, a positive L and a match-constraint entry of 4, the behaviour is
        // replaced by 1 before measuring.
        val horizontalMatchConstraint = measure.a == 3
        val verticalMatchConstraint = measure.b == 3
        val horizontalUseRatio = horizontalMatchConstraint && widget.L > 0.0f
        val verticalUseRatio = verticalMatchConstraint && widget.L > 0.0f
        val matchConstraints = widget.l
        if (horizontalUseRatio && matchConstraints[0] == 4) {
            measure.a = 1
        }
        if (verticalUseRatio && matchConstraints[1] == 4) {
            measure.b = 1
        }
        measurer.a(widget, measure)
        widget.z(measure.e)
        widget.w(measure.f)
        widget.w = measure.h
        widget.P = measure.g
        widget.w = measure.g > 0
        // Reset so the shared measure object does not carry useCurrentDimensions into the next
        // caller.
        measure.j = false
        // i is cleared before measuring, so true means the measurer set it during this call.
        return measure.i
    }

    fun hasAnyActive(): Boolean {
        @Suppress("UNCHECKED_CAST")
        for (holder in second as CopyOnWriteArrayList<androidx.fragment.app.N_2>) {
            if (holder.a.p()) {
                return true
            }
        }
        return false
    }

    /**
     * After this the TypedArray must not be read again; every TypedArray getter above would fail.
     */
    fun recycle() {
        (second as TypedArray).recycle()
    }

    /** Resizes [container] with its minimum size cleared, restores the minimum and solves the stored container. */
    fun solveLinearSystem(container: s.e_2, width: Int, height: Int) {
        val minWidth = container.Q
        val minHeight = container.R
        // Minimums are cleared so the new size is not clamped, then restored; a negative minimum
        // is stored as 0.
        container.Q = 0
        container.R = 0
        container.z(width)
        container.w(height)
        if (minWidth < 0) {
            container.Q = 0
        } else {
            container.Q = minWidth
        }
        if (minHeight < 0) {
            container.R = 0
        } else {
            container.R = minHeight
        }
        (third as s.e_2).F()
    }

    companion object {
        @JvmField
        var instance: AttributeWrapper? = null

        @JvmStatic
        fun obtain(
            context: Context,
            set: AttributeSet?,
            attrs: IntArray,
            defStyleAttr: Int,
            defStyleRes: Int
        ): AttributeWrapper {
            // The caller owns the returned wrapper and must call recycle when done.
            return AttributeWrapper(
                context,
                context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
            )
        }
    }
}
