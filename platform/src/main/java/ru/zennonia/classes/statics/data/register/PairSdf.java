package ru.zennonia.classes.statics.data.register;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A pair of an incoming and an outgoing SDf (table PAIR_SDF, Map_PairSdf).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PairSdf extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String inSDfId;
    private String inSDf;
    private String outSDfId;
    private String outSDf;
}
