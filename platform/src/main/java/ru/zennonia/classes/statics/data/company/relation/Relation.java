/*
 * Holds one service link between two companies, both held by id. The service, product, status and
 * a free comment are kept as text. Lombok generates the accessors and a toString that includes the
 * base fields.
 */
package ru.zennonia.classes.statics.data.company.relation;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A service that one company (supplier) gives another (consumer) (table RELATION, Map_Relation).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Relation extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long consumerId;
    private Long supplierId;
    private String serviceStatus;
    private String service;
    private String serviceProduct;
    private String comment;
}
