/*
 * Mutable reply holding a status and a stamp count, both as Strings. Jackson skips unknown JSON
 * properties instead of failing on them.
 */
package io.jalrivik.basic.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddRewardsLaterResponse  {
    private String status;
    private String numOfStamps;

    public String getNumOfStamps() {
        return numOfStamps;
    }

    public String getStatus() {
        return status;
    }
    public void setNumOfStamps(String numOfStamps) {
        this.numOfStamps = numOfStamps;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
