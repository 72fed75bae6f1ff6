/*
 * Status values carried in a FitResponse: one success value and five error kinds.
 */
package band.mawi.android.bluetooth.model.fit;

public enum FitResult {
    RESULT_OK,
    RESULT_ERROR_INVALID_LENGTH,
    RESULT_INVALID_PARAM,
    RESULT_ERROR_BUSY,
    RESULT_ERROR_NOT_FOUND,
    RESULT_NOT_SUPPORTED
}
