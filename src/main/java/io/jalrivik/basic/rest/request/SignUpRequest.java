package io.jalrivik.basic.rest.request;

import com.google.gson.annotations.SerializedName;

import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body of an account creation. birthday is the text typed on the sign-up screen ("" when hidden).
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SignUpRequest extends Request {
    private String firstName;
    private String lastName;
    private String msisdn;
    private String username;
    private String password;
    private String birthday;
    /**
     * The builder method keeps the "is" prefix of the field; on the wire the flags use the bean
     * property names.
     */
    @SerializedName("agreedToEmailPromotions")
    private boolean isAgreedToEmailPromotions;
    @SerializedName("agreedForRewardsEnrollment")
    private boolean isAgreedForRewardsEnrollment;
    private List<ConsumerNotificationChannel> consumerNotificationChannels;
}
