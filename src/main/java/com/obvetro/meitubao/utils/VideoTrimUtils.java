package com.obvetro.meitubao.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * description :视频剪裁功能
 */

public class VideoTrimUtils {

    public static long getVideoDuration(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(context, Uri.parse(videoPath));
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);
        } catch (Exception ex) {
            // Assume this is a corrupt video file
        } finally {
            ImageUtils.releaseQuietly(retriever);
        }
        return duration;
    }

    /**
     * 根据开始时间跟结束时间获取视频剪裁后的时间
     *
     * @param track     视频轨道
     * @param startTime 目标时间, 单位: 秒
     * @param isEnd     true取之后的同步帧时间, false取之前的同步帧时间
     * @return 同步帧时间, 单位: 秒
     */
    public static double findNearestSyncTime(Track track, double startTime, boolean isEnd) {
        int timeScale = track.getSyncSamples().length;
        double[] refSyncSampleTimes = new double[timeScale];
        long currentSample = 0;
        double currentTime = 0;

        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                refSyncSampleTimes[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();

            currentSample++;
        }
        double earlier = 0;
        for (double timeOfSyncSample : refSyncSampleTimes) {
            if (timeOfSyncSample > startTime) {
                if (isEnd) {
                    return timeOfSyncSample;
                } else {
                    return earlier;
                }
            }
            earlier = timeOfSyncSample;
        }
        return refSyncSampleTimes[timeScale - 1];
    }


    /**
     * 根据开始时间跟结束时间获取视频剪裁后的时间
     *
     * @param track     视频轨道
     * @param startTime 目标时间, 单位: 秒
     * @param isEnd     true取之后的同步帧时间, false取之前的同步帧时间
     * @return 同步帧时间, 单位: 秒
     */
    public static double findSyncTime(Track track, double startTime, boolean isEnd) {
        return findNearestSyncTime(track, startTime, isEnd);
    }


    /**
     * 截取视频
     *
     * @param srcPath  输入路径
     * @param dstPath  输出路径
     * @param newStart 开始时间, 单位: 秒
     * @param newEnd   结束时间, 单位 秒
     */
    public static Observable<String> cropVideo(final String srcPath, final String dstPath, final double newStart, final double newEnd) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                double startTime = newStart;
                double endTime = newEnd;
                try {
                    Movie movie = MovieCreator.build(srcPath);
                    List<Track> tracks = movie.getTracks();
                    movie.setTracks(new ArrayList<Track>());
                    boolean timeCorrected = false;
                    // Here we try to find a track that has sync samples. Since we can only start decoding
                    // at such a sample we SHOULD make sure that the start of the new fragment is exactly
                    // such a frame
                    for (Track track : tracks) {
                        if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                            if (timeCorrected) {
                                // This exception here could be a false positive in case we have multiple tracks
                                // with sync samples at exactly the same positions. E.g. a single movie containing
                                // multiple qualities of the same video (Microsoft Smooth Streaming file)
                                throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                            }
                            startTime = VideoTrimUtils.findSyncTime(track, startTime, false);

                            timeCorrected = true;

                            endTime = VideoTrimUtils.findSyncTime(track, endTime, true);
                        }
                    }
                    if ((endTime - startTime) > 10.0d) {
                        endTime = (int) (newEnd - newStart) + startTime;
                    }
                    if (endTime == 0) {
                        endTime = (int) (newEnd - newStart) + startTime;
                    }
                    for (Track track : tracks) {
                        long currentSample = 0;
                        double currentTime = 0;
                        double lastTime = -1;
                        long startSample = -1;
                        long endSample = -1;
                        for (int i = 0; i < track.getSampleDurations().length; i++) {
                            long delta = track.getSampleDurations()[i];
                            if (currentTime > lastTime && currentTime <= startTime) {
                                // current sample is still before the new starttime
                                startSample = currentSample;
                            }
                            if (currentTime > lastTime && currentTime <= endTime) {
                                // current sample is after the new start time and still before the new endtime
                                endSample = currentSample;
                            }
                            lastTime = currentTime;
                            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                            currentSample++;
                        }
                        movie.addTrack(new CroppedTrack(track, startSample, endSample));
                        Container out = new DefaultMp4Builder().build(movie);
                        FileOutputStream fos = null;
                        FileChannel fc = null;
                        try {
                            fos = new FileOutputStream(String.format(dstPath));
                            fc = fos.getChannel();
                            out.writeContainer(fc);
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            if (fc != null) {
                                fc.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                    emitter.onNext(dstPath);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

}
