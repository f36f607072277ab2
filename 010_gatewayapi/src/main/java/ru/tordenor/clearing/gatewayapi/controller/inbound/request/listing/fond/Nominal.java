/*
 * Describes one face-value entry of a security as it arrives in an inbound request. Jackson fills
 * security_id, nominal, date and is_deleted from JSON. couponNumber and accruedCoupon are left out
 * of JSON and can be set only through their setters. The WithSecurityId interface exposes the
 * security reference to code that does not know this type.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithSecurityId;

public class Nominal extends WithMapId implements WithSecurityId {


    @JsonProperty("security_id")
    @ApiModelProperty(value = "Ссылка на security", example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID securityId;

    /**
     * BigDecimal keeps decimal amounts exact, so a value like 1000.01 is held without the binary
     * rounding a double could introduce.
     */
    @JsonProperty("nominal")
    @ApiModelProperty(value = "Номинал", example = "1000")
    private BigDecimal nominal;

    /**
     * Parsed by LocalDateDeserializer instead of Jackson's default date handling, since clients
     * send day.month.year text as the description states.
     */
    @JsonProperty("date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата, формат «ДД.ММ.ГГГГ»", example = "30.12.2023")
    private LocalDate date;

    /**
     * A boxed Boolean, so an omitted key leaves null, which stays distinct from an explicit false.
     */
    @JsonProperty("is_deleted")
    @ApiModelProperty(value =
        "true, если Номинал удален\n" +
        "false, если Номинал не удален\n", example = "true")
    private Boolean isDeleted;

    @JsonIgnore
    private Long couponNumber;

    @JsonIgnore
    private BigDecimal accruedCoupon;

    @Override
    public UUID getSecurityId() {
        return securityId;
    }

    public void setSecurityId(UUID securityId) {
        this.securityId = securityId;
    }

    public BigDecimal getNominal() {
        return nominal;
    }

    public void setNominal(BigDecimal nominal) {
        this.nominal = nominal;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Long getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(Long couponNumber) {
        this.couponNumber = couponNumber;
    }

    public BigDecimal getAccruedCoupon() {
        return accruedCoupon;
    }

    public void setAccruedCoupon(BigDecimal accruedCoupon) {
        this.accruedCoupon = accruedCoupon;
    }
}
