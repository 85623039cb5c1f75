/*
 * Starts a background refresh of a level's content. It first schedules a user load through
 * ActionRunner, then walks the event modules from the level's data store. For each module whose
 * type it recognises, it schedules the loaders for that type with the module's endpoint. The
 * loaders for one module share one Action passed to ActionRunner.run, so separate modules get
 * separate actions, and modules of any other type are skipped. Any exception thrown while building
 * or scheduling this work goes to Crashlytics and never reaches the caller.
 */
package io.aida.plato.download;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.Level;
import io.aida.plato.model.ContentModule;
import io.aida.plato.model.User;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;

public class ModuleDownloader {

    /**
     * Every loader created below receives this same context and level, plus its module's endpoint.
     * The method returns nothing, so its only visible outcome is the actions it schedules.
     */
    public void syncModules(final Context context, final Level level) {

        try {

            // The user load is scheduled before any module work. Its callback ignores both the
            // success flag and the user, so nothing here depends on whether that load succeeded.
            ActionRunner.run(context, level, new Action() {
                @Override
                public void execute() {
                    new UserLoader(context, level).load(new ResultCallback<User>() {
                        @Override
                        public void onResult(boolean success, User user) {

                        }
                    });
                }
            });

            // The module list is read once from the level's data store. If the store, event or
            // module lookup throws, the catch below logs it and no module actions are scheduled,
            // though the user-load action above is already scheduled.
            for (final ContentModule module : level.getDataStore(context).getEvent().getModules()) {

                // The if/else chain picks at most one branch per module, since the type names are
                // tested in turn and the first match wins. A module whose type matches none of
                // them schedules nothing.
                if (module.isType("Polls")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new PollLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Agenda")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            // Both loaders use the module endpoint and run in this order within
                            // one action, so agenda items load before speakers.
                            AgendaLoader loader = new AgendaLoader(context, module.getEndpoint(), level);
                            AgendaSpeakerLoader speakerLoader = new AgendaSpeakerLoader(context, module.getEndpoint(), level);
                            loader.load();
                            speakerLoader.load();
                        }
                    });

                } else if (module.isType("EventCalendar")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            // As with the agenda, the calendar loader runs before the day loader,
                            // both on the same endpoint.
                            EventCalendarLoader loader = new EventCalendarLoader(context, module.getEndpoint(), level);
                            EventCalendarDayLoader dayLoader = new EventCalendarDayLoader(context, module.getEndpoint(), level);
                            loader.load();
                            dayLoader.load();
                        }
                    });

                } else if (module.isType("Assessments")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new AssessmentLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Surveys")) {

                    // Two separate actions go to a single run call, one loading surveys and the
                    // other loading survey results, both from the same endpoint.
                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new SurveyLoader(context, module.getEndpoint(), level).load();
                        }
                    }, new Action() {
                        @Override
                        public void execute() {
                            new SurveyResultLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Puzzle")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new PuzzleLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Gallery")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new GalleryLoader(context, module.getEndpoint(), level, null).load();
                        }
                    });

                } else if (module.isType("Blogs")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new BlogLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Workforce")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            // Workforce data loads first. Then the current user is read from
                            // UserLoader so its role id can go to the role loader, which means
                            // this action depends on getUser returning a user.
                            new WorkforceLoader(context, module.getEndpoint(), level).load();
                            User user = new UserLoader(context, level).getUser();
                            new WorkforceRoleLoader(context, module.getEndpoint(), level, user.getRoleId()).load();
                        }
                    });

                } else if (module.isType("Presentations")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new PresentationLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("Documents")) {

                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new DocumentLoader(context, module.getEndpoint(), level).load();
                        }
                    });

                } else if (module.isType("LearningModule")) {

                    // A learning module reuses three loaders (presentations, surveys and
                    // assessments), all aimed at the same module endpoint and run in that order
                    // within one action.
                    ActionRunner.run(context, level, new Action() {
                        @Override
                        public void execute() {
                            new PresentationLoader(context, module.getEndpoint(), level).load();
                            new SurveyLoader(context, module.getEndpoint(), level).load();
                            new AssessmentLoader(context, module.getEndpoint(), level).load();
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Exceptions are logged, not rethrown, so the caller cannot tell that scheduling
            // stopped part-way. Any actions already handed to ActionRunner stay scheduled.
            Crashlytics.logException(e);
        }
    }

}
