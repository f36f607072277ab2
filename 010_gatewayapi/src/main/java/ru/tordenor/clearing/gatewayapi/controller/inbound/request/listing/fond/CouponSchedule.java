/*
 * Carries one coupon-period row of an inbound listing request as a Jackson-bound bean: each field
 * is filled from the snake_case JSON key on its annotation and read back through plain getters and
 * setters. The row points at its instrument through security_id, which it also exposes through the
 * WithSecurityId contract. Both period dates are read by the project's LocalDateDeserializer
 * rather than by Jackson's default date handling.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithSecurityId;

public class CouponSchedule extends WithMapId implements WithSecurityId {
    @JsonProperty("security_id")
    @ApiModelProperty(value = "Ссылка на security", example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID securityId;

    /**
     * The API description gives these dates as day.month.year, so a value like 30.12.2023 is
     * expected instead of an ISO string. The start and end dates share the same deserializer, so a
     * change of format affects both of them.
     */
    @JsonProperty("period_start_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата начала купонного периода, формат «ДД.ММ.ГГГГ»", example = "30.12.2023")
    private LocalDate periodStartDate;

    @JsonProperty("period_end_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата выплаты купона, формат «ДД.ММ.ГГГГ»", example = "30.12.2023")
    private LocalDate periodEndDate;

    /**
     * BigDecimal keeps the rate exactly as it was sent, so 7.5 stays 7.5 instead of becoming a
     * binary floating-point approximation.
     */
    @JsonProperty("coupon_rate")
    @ApiModelProperty(value = "Процентная ставка", example = "7.5")
    private BigDecimal couponRate;

    /**
     * This wrapper type, like the other object-typed fields, stays null when its key is missing
     * from the JSON, so readers must check for null rather than expect zero or false.
     */
    @JsonProperty("coupon_number")
    @ApiModelProperty(value = "Порядковый номер", example = "100")
    private Long couponNumber;

    @JsonProperty("coupon_currency")
    @ApiModelProperty(value = "Валюта", example = "RUB")
    private String couponCurrency;

    /**
     * Also a BigDecimal, so an amount such as 100.15 keeps both of its decimal places exactly.
     */
    @JsonProperty("accrued_coupon")
    @ApiModelProperty(value = "Сумма", example = "100.15")
    private BigDecimal accruedCoupon;

    /**
     * The accessors for this flag are named getDeleted and setDeleted, without the "is" prefix
     * that the field has.
     */
    @JsonProperty("is_deleted")
    @ApiModelProperty(value = "true, если Купон удален\n" +
            "false, если Купон не удален\n", example = "true")
    private Boolean isDeleted;

    /**
     * Implements WithSecurityId, so code that handles rows through that interface reads the same
     * reference that security_id filled.
     */
    @Override
    public UUID getSecurityId() {
        return securityId;
    }

    public void setSecurityId(UUID securityId) {
        this.securityId = securityId;
    }

    public LocalDate getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(LocalDate periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public LocalDate getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(LocalDate periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public BigDecimal getCouponRate() {
        return couponRate;
    }

    public void setCouponRate(BigDecimal couponRate) {
        this.couponRate = couponRate;
    }

    public Long getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(Long couponNumber) {
        this.couponNumber = couponNumber;
    }

    public String getCouponCurrency() {
        return couponCurrency;
    }

    public void setCouponCurrency(String couponCurrency) {
        this.couponCurrency = couponCurrency;
    }

    public BigDecimal getAccruedCoupon() {
        return accruedCoupon;
    }

    public void setAccruedCoupon(BigDecimal accruedCoupon) {
        this.accruedCoupon = accruedCoupon;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }
}
