/*
 * Declares fitness operations: read and write body metrics and goals, read or observe fit info and
 * fit state, and request and observe activity history. Reads return nullable Observables and
 * writes nullable Completables.
 */
package band.mawi.android.bluetooth.repository;

import androidx.annotation.Nullable;

import band.mawi.android.bluetooth.model.fit.FitBodyMetrics;
import band.mawi.android.bluetooth.model.fit.FitGoals;
import band.mawi.android.bluetooth.model.fit.FitInfo;
import band.mawi.android.bluetooth.model.fit.FitRecordHeader;
import band.mawi.android.bluetooth.model.fit.FitResponse;
import band.mawi.android.bluetooth.model.fit.FitState;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface FitService {

  @Nullable Observable<FitBodyMetrics> readBodyMetrics();

  @Nullable Completable writeBodyMetrics(FitBodyMetrics fitBodyMetrics);

  @Nullable Observable<FitInfo> readFitInfo();

  @Nullable Observable<FitInfo> observeFitInfo();

  @Nullable Observable<FitState> readFitState();

  @Nullable Observable<FitState> observeFitState();

  @Nullable Observable<FitResponse> observeActivityHistory();

  /**
   * A Completable has no values, so history data can only arrive as FitResponse through
   * observeActivityHistory.
   */
  @Nullable Completable requestActivityHistory(FitRecordHeader fitRecordHeader);

  @Nullable Completable writeGoals(FitGoals fitGoals);

  @Nullable Observable<FitGoals> readGoals();
}
