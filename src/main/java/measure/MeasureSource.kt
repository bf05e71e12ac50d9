package measure

/** Implemented by AttributeWrapper, whose measure and solveLinearSystem serve constraint layouts; no member is called through it. */
interface MeasureSource
