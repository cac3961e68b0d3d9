package app.shieldmodel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * Loads native libraries in rounds until every path has loaded or the round limit is reached
 */
public class SoFileLoader {
    /**
     * Plain int arithmetic, exact only up to 12! = 479001600. Zero, one and negative input all
     * give 1
     */
    private static int factorial(int num) {
        int result = 1;
        if (num <= 0 || num == 1) {
            return result;
        }
        for (int i = 2; i <= num; i++) {
            result *= i;
        }
        return result;
    }

    public static int loadSoLibraries(List<String> soFilesPath) {
        // A null or empty list returns 0 before any library is loaded
        if (CollectionUtils.isEmpty(soFilesPath)) {
            return 0;
        }
        List<String> pendingSoFiles = new ArrayList<>(soFilesPath);
        Set<String> loadedSoFiles = new HashSet<>();
        List<String> failedSoFiles = new ArrayList<>();
        // The round limit grows with the list: 3 paths allow up to 3! = 6 rounds. A round that
        // loads nothing ends the loading, since later rounds could not load more
        int maxLoadTimes = factorial(pendingSoFiles.size());
        int loadTimes = 0;
        StringBuilder errorMessageBuilder = new StringBuilder("load so file failed");
        // Files that fail to load are tried again in the next round
        while (loadTimes < maxLoadTimes && !pendingSoFiles.isEmpty()) {
            loadTimes++;
            int soSize = pendingSoFiles.size();
            for (int i = 0; i < soSize; i++) {
                String soFile = pendingSoFiles.get(i);
                try {
                    Logger2.debug("DynamicSoLoader", "load so file:" + soFile);
                    System.load(soFile);
                    // A path listed twice is loaded each time it appears but counted once in this
                    // set
                    loadedSoFiles.add(soFile);
                } catch (Throwable e) {
                    Logger2.error("DynamicSoLoader", "load so file error", e);
                    failedSoFiles.add(soFile);
                    // Messages from every failed attempt in every round end up in the thrown
                    // message, separated by '#'
                    errorMessageBuilder.append(e.getMessage());
                    errorMessageBuilder.append("#");
                }
            }
            // The next round retries only this round's failures, and the loop stops once none are
            // left or a round loads nothing
            boolean progressed = failedSoFiles.size() < soSize;
            pendingSoFiles.clear();
            pendingSoFiles.addAll(failedSoFiles);
            failedSoFiles.clear();
            if (!progressed) {
                break;
            }

        }
        Logger2.debugParts("DynamicSoLoader", "soFileToLoad size:", Integer.valueOf(soFilesPath.size()), " loadedSoFiles size:", Integer.valueOf(loadedSoFiles.size()), " loadTimes:", Integer.valueOf(loadTimes));
        // Any path still unloaded after the last round raises an exception instead of returning a
        // partial count
        if (!loadedSoFiles.containsAll(soFilesPath)) {
            throw new RuntimeException(errorMessageBuilder.toString());
        }
        // Counts distinct paths, so duplicates make this smaller than the input size
        return loadedSoFiles.size();
    }
}
