/*
 * Fetches the announcements for an account through AnnouncementApi and turns any failure into an
 * app error in two steps. The first step is a general mapping through errorMapper. The second is a
 * response-level mapping that uses an account-specific handler built from the held Context, which
 * is the only use of that Context.
 */
package app.data.source;

import android.content.Context;

import app.network.AnnouncementApi;

import com.annimon.stream.function.BiFunction;

import app.errors.AccountErrorMapper;
import app.errors.AppException;

import io.jalrivik.basic.rest.response.AnnouncementResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.reactivex.Single;

import app.errorhandling.ErrorMapper;

/**
 * Remote data source for announcements.
 * Handles API calls and error mapping.
 */
public class AnnouncementRemoteDataSource {

    private final Context context;
    private final AnnouncementApi announcementApi;
    private final ErrorMapper errorMapper;
    private final ErrorMapper authErrorMapper;

    public AnnouncementRemoteDataSource(Context context,
            AnnouncementApi announcementApi,
            ErrorMapper errorMapper,
            ErrorMapper authErrorMapper) {
        this.context = context;
        this.announcementApi = announcementApi;
        this.errorMapper = errorMapper;
        this.authErrorMapper = authErrorMapper;
    }

    public Single<AnnouncementResponse> getAnnouncement(String accountId) {
        final BiFunction<Throwable, ErrorResponse, AppException> handleError =
                AccountErrorMapper.mapper(context);
        // On failure both steps run in order. The first always re-emits an error, so the second
        // receives errorMapper's result rather than the raw throwable. Swapping the two lines
        // would change which mapper sees the original error.
        return announcementApi.getAnnouncements(accountId)
                .onErrorResumeNext(e -> Single.error(errorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

}
