package ru.zennonia.classes.statics.data.company.relation;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a Relation: the event kept in Map_RelationHistory and the table RELATION_HISTORY.
 */
public class RelationHistory extends BusinessEvent<Relation> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
