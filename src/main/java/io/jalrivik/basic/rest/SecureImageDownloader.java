/*
 * Image-loader downloader that opens each image URL with HttpURLConnection and applies the base
 * class's connect and read timeouts. For HTTPS URLs it also installs the shared TLSSocketFactory,
 * which is fetched once in the constructor. The response body is returned wrapped in a buffered
 * stream sized by the base class's BUFFER_SIZE.
 */
package io.jalrivik.basic.rest;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SecureImageDownloader extends BaseImageDownloader
{
    TLSSocketFactory tlsSocketFactory;

    public SecureImageDownloader(final Context context)
    {
        super(context);
        // Fetched once per downloader and reused for every HTTPS image request.
        tlsSocketFactory = TLSSocketFactory.getInstance();
    }

    @Override
    public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException
    {
        // openConnection does not connect yet, which lets the timeouts and socket factory take
        // effect before the request is made.
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        // Use the TLS socket factory for HTTPS connections
        if(connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(tlsSocketFactory);

        // An HTTP error status makes getInputStream throw an IOException, which passes to the
        // image loader.
        return new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
    }
}
