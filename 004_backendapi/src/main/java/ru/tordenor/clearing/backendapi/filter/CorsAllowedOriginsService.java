package ru.tordenor.clearing.backendapi.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CorsAllowedOriginsService {

    private final List<Pattern> originPatterns = new ArrayList<>();

    public CorsAllowedOriginsService(@Value("${backend-api.security.allowed-origins:}") String[] allowedOrigins) {

        for(String originRegex : allowedOrigins) {
            originPatterns.add(Pattern.compile(originRegex));
        }
    }

    public boolean isAllowedOrigin(String origin) {

        origin = origin == null ? "" : origin;

        if ( originPatterns.size() == 0 ) {
            return false;
        }

        for(Pattern originPattern : originPatterns) {
            Matcher matcher = originPattern.matcher(origin);
            /*
            Match vs find

            find() tries to find the next subsequence of the input sequence that matches the pattern
            matches() attempts to match the entire input sequence against the pattern, so an allowed
            origin's name inside another origin's name does not pass.
            */
            if ( matcher.matches() ) {
                return true;
            }
        }

        return false;
    }
}
