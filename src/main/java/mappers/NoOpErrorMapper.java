package mappers;

import com.annimon.stream.function.BiFunction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.errorhandling.ErrorMapper;
import app.errors.AppException;
import app.errors.HttpErrors;
import io.jalrivik.basic.rest.response.ErrorResponse;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Second stage of a repository's error chain. It needs no context: an HTTP failure's error body
 * is read as the server's ErrorResponse (with the HTTP status filled in when the body lacks it)
 * and handed to the caller's response mapper. An HTTP failure without a readable error body is
 * the unknown HTTP error. AppExceptions pass through; anything else is wrapped as the unknown
 * HTTP error too, so the chain always ends in an AppException.
 */
public class NoOpErrorMapper implements ErrorMapper<Throwable, ErrorResponse, AppException> {

    private final Gson gson = new Gson();

    @Override
    public Throwable mapError(Throwable throwable) {
        if (throwable instanceof AppException) {
            return throwable;
        }
        return HttpErrors.unknownHttpError(throwable);
    }

    @Override
    public Throwable mapResponseError(Throwable throwable,
                                      BiFunction<Throwable, ErrorResponse, AppException> responseMapper) {
        if (throwable instanceof AppException) {
            return throwable;
        }
        if (throwable instanceof HttpException && responseMapper != null) {
            ErrorResponse errorResponse = readErrorResponse((HttpException) throwable);
            if (errorResponse != null && errorResponse.getCode() != null) {
                return responseMapper.apply(throwable, errorResponse);
            }
        }
        return HttpErrors.unknownHttpError(throwable);
    }

    /**
     * Without a response mapper of its own, the server's answer can't be interpreted.
     */
    @Override
    public AppException apply(Throwable throwable, ErrorResponse errorResponse) {
        return HttpErrors.unknownHttpError(throwable);
    }

    /**
     * The error body as ErrorResponse, or null when there is none or it is not a JSON object.
     */
    private ErrorResponse readErrorResponse(HttpException exception) {
        Response<?> response = exception.response();
        if (response == null) {
            return null;
        }
        try (ResponseBody body = response.errorBody()) {
            if (body == null) {
                return null;
            }
            JsonElement element = JsonParser.parseString(body.string());
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject json = element.getAsJsonObject();
            if (!json.has("httpStatusCode")) {
                json.addProperty("httpStatusCode", String.valueOf(exception.code()));
            }
            return gson.fromJson(json, ErrorResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
