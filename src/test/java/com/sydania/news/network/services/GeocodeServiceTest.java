package com.sydania.news.network.services;

import static org.junit.Assert.assertEquals;

import com.sydania.news.network.responses.GeocodeResponse;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

// Robolectric: Retrofit picks its Android platform when android.os.Build is on the class path.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeocodeServiceTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void geocodeSendsTheQueryAndParsesTheAddressComponents() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"results\":[{\"address_components\":"
                + "[{\"long_name\":\"10001\",\"types\":[\"postal_code\"]}]}]}"));
        // Built as MapsClient builds it, on a loopback base URL.
        GeocodeService service = new Retrofit.Builder()
                .baseUrl(server.url("/maps/api/").toString())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GeocodeService.class);

        Response<GeocodeResponse> response = service.geocode("40.7,-74.0", "true").execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("GET /maps/api/geocode/json?latlng=40.7,-74.0&sensor=true HTTP/1.1", request.getRequestLine());
        GeocodeResponse.AddressComponent component = response.body().results.get(0).addressComponents.get(0);
        assertEquals("10001", component.longName);
        assertEquals("postal_code", component.types.get(0));
    }
}
