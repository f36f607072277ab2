/*
 * Resolves a file name for a group of records by taking the first non-null name among the supplied
 * records, and otherwise looking up a grid entry whose generationId equals the group id.
 */
package ru.tordenor.clearing.service.executors;

import java.util.Collection;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.platform.classes.base.interfaces.WithFileName;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Component
public class FilenameObtainer {

    private final ImdgProvider imdgProvider;

    @Autowired
    public FilenameObtainer(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
    }

    public String getFilename(Collection<? extends WithFileName> sdfs, Imdg<? extends WithFileName> imdg, Long groupId) {
        String nameFromSdfs = sdfs.stream()
                .map(WithFileName::getFileName)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (nameFromSdfs != null) {
            return nameFromSdfs;
        }
        // The grid is queried only when no supplied record carries a name, so an empty collection
        // always leads to the lookup; if nothing matches, or the matched entry has a null name,
        // the result is null.
        ImdgPredicateBuilder predicateBuilder = imdg.predicateBuilder();
        ImdgPredicate predicate = predicateBuilder.equals("generationId", groupId);
        WithFileName sdf = imdg.getFirstObjectByPredicate(predicate);
        if (sdf != null) {
            return sdf.getFileName();
        }

        return null;
    }
}
